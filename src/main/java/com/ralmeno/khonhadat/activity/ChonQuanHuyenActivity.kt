/*
 * Lets the user pick a district of the city whose id arrives in the launching intent, and returns
 * the chosen district's text. The initial load, the retry button and pull-to-refresh all send the
 * same getDistricts request. The parsed reply fills lsDistricts, which is shared by the
 * RecyclerView adapter and the autocomplete adapter. The startRequest, getResponse and getError
 * overrides switch the refresh spinner and the error panel on or off. Either kind of selection
 * returns the item's toString under "data" with RESULT_OK and closes without an animation.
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
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.TinhThanhAdapter
import com.ralmeno.khonhadat.adapter.TinhThanhSearchAdapter
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_chon_tinh_thanh.*

class ChonQuanHuyenActivity : BaseActivity() {
    companion object {
        /**
         * Distinct from the street picker's 104, so a caller that starts both can route each
         * result.
         */
        val CHON_QUAN_HUYEN_REQUEST_CODE = 103
        /**
         * Extra key holding the city id; getInt yields 0 if the extra is missing.
         */
        val THANH_PHO_ID_TAG = "cityid"
    }

    // One list backs both adapters; every mutation is followed by notifyDataSetChanged.
    val lsDistricts = ArrayList<City>()
    var cityID = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chon_tinh_thanh)
        initUI()
    }

    private fun initUI() {
        tvTitle.text = "Chọn quận huyện"
        imvBack.setOnClickListener { onBackPressed() }
        // The !! throws if the activity was started without any extras bundle.
        cityID = intent?.extras?.getInt(THANH_PHO_ID_TAG)!!
        if (lsDistricts.isEmpty()) makeApiRequest(ApiClient.getApiService(this).getDistricts(cityID), true)
        btnRetry.setOnClickListener {
            makeApiRequest(ApiClient.getApiService(this).getDistricts(cityID), true)
        }
        mRecyclerViewCity.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCity, false)
        mRecyclerViewCity.adapter = TinhThanhAdapter(this, lsDistricts, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent()
                // Result text is whatever City.toString produces for the tapped row.
                intent.putExtra("data", lsDistricts[position].toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(0, 0)
            }
        })
        val adapterSearch = TinhThanhSearchAdapter(this, R.layout.row_tinh_thanh, lsDistricts)
        // One character is enough to open the suggestion dropdown.
        edSearch.threshold = 1
        edSearch.setAdapter(adapterSearch)
        edSearch.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    hideVK()
                    // Uses the search adapter's item because positions here index the filtered
                    // results.
                    val item = adapterSearch.getItem(position)
                    val i = Intent()
                    i.putExtra("data", "$item")
                    setResult(Activity.RESULT_OK, i)
                    finish()
                    overridePendingTransition(0, 0)
                }
        mSwipeRefreshLayout.setOnRefreshListener {
            // Emptied and redrawn first so the refreshed reply does not duplicate rows, since
            // responses are appended.
            lsDistricts.clear()
            mRecyclerViewCity.adapter?.notifyDataSetChanged()
            makeApiRequest(ApiClient.getApiService(this).getDistricts(cityID), true)
        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        try {
            val myType = object : TypeToken<List<City>>() {}.type
            val list = Gson().fromJson<List<City>>(data, myType)
            // A malformed reply throws into the empty catch, leaving lsDistricts unchanged.
            lsDistricts.addAll(list)
            mRecyclerViewCity.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
        mSwipeRefreshLayout.isRefreshing = false
        // The error panel is hidden on any response, parsed or not.
        layout_error.visibility = View.GONE
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        // The failure message goes into the error panel; the spinner is stopped afterwards.
        tvErrorMessage.text = errorMessage
        mSwipeRefreshLayout.isRefreshing = false
    }
}
