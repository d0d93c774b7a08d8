/*
 * Lets the user pick a city, from a list or a search box, and returns it to the caller as the
 * result. The list starts from the application-wide city cache. When that cache is empty, or on
 * retry or pull-to-refresh, a cities request goes through the BaseActivity hooks: startRequest
 * shows the spinner, and getResponse parses the JSON, refills both the cache and lsCities, and
 * then refreshes the list. Picking an entry returns RESULT_OK with the city's toString() under the
 * "data" extra and closes the screen.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.TinhThanhAdapter
import com.ralmeno.khonhadat.adapter.TinhThanhSearchAdapter
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_chon_tinh_thanh.*

class ChonTinhThanhActivity : BaseActivity() {

    companion object {
        val CHON_TINH_THANH_REQUEST_CODE = 102
    }

    // The RecyclerView adapter and the search adapter both receive this same list instance, so
    // changes made here appear in the list after notifyDataSetChanged.
    val lsCities = ArrayList<City>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chon_tinh_thanh)

        initUI()
    }

    private fun initUI() {

        imvBack.setOnClickListener {
            onBackPressed()
        }

        // Copies the cached cities; the !! throws if the application instance or its list is null,
        // so the cache must exist before this screen opens.
        lsCities.addAll(MyAppication.getInstance()?.listCities!!)
        if (lsCities.isEmpty()) {
            makeApiRequest(ApiClient.getApiService(this).getCities(), true)
        }

        btnRetry.setOnClickListener {
            makeApiRequest(ApiClient.getApiService(this).getCities(), true)
        }

        mRecyclerViewCity.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCity, false)
        mRecyclerViewCity.adapter = TinhThanhAdapter(
            this,
            lsCities,
            object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                    val intent = Intent()
                    // The caller gets the city's string form, not the object, so whatever
                    // City.toString() produces is the returned value.
                    intent.putExtra("data", lsCities[position].toString())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    // Zero for both animations closes the screen with no transition.
                    overridePendingTransition(0, 0)
                }
            })

        val adapterSearch= TinhThanhSearchAdapter(this,  R.layout.row_tinh_thanh, lsCities)
        // Suggestions appear after the first typed character.
        edSearch.threshold = 1
        edSearch.setAdapter(adapterSearch)
        edSearch.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: android.view.View?,
                position: Int,
                id: Long
            ) {
                hideVK()

                // Here position counts within the filtered suggestions, so the city is read from
                // the adapter rather than from lsCities.
                var item= adapterSearch.getItem(position)
                val intent = Intent()
                intent.putExtra("data", item.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(0, 0)
            }
        })

        mSwipeRefreshLayout.setOnRefreshListener {
            // Clearing first matters because getResponse only appends to lsCities, so without this
            // the fresh cities would follow the old ones.
            lsCities.clear()
            mRecyclerViewCity.adapter?.notifyDataSetChanged()
            makeApiRequest(ApiClient.getApiService(this).getCities(), true)
        }

    }


    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true

    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)

        // If the data is not a city list, the exception is ignored and both lists stay as they
        // were, but the spinner and error panel are still reset below.
        try {
            val myType = object : TypeToken<List<City>>() {}.type
            val list = Gson().fromJson<List<City>>(data, myType)
            // The shared cache is replaced, while lsCities is only added to.
            MyAppication.getInstance()?.listCities?.clear()
            MyAppication.getInstance()?.listCities?.addAll(list)
            lsCities.addAll(list)
            mRecyclerViewCity.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {

        }


        mSwipeRefreshLayout.isRefreshing = false
        layout_error.visibility = View.GONE

    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // Shows the retry panel with the server's message; btnRetry sends the same cities request
        // again.
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        mSwipeRefreshLayout.isRefreshing = false
    }

}
