/*
 * Lets the user pick a street in the district whose id the caller passed, then finishes with that
 * street's text as the result. The district id is fetched from the API, and the JSON reply is
 * parsed into lsStreets. lsStreets feeds both the scrolling list and the type-ahead search box, so
 * every change to it must be followed by notifyDataSetChanged. Choosing from either view puts the
 * item's toString under the "data" extra, sets RESULT_OK and closes the screen.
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

class ChonDuongPhoActivity : BaseActivity() {
    companion object {
        /**
         * Request code that lets a caller tell this screen's result apart from the district
         * picker's 103.
         */
        val CHON_DUONG_PHO_REQUEST_CODE = 104
        /**
         * Intent extra key that initUI reads the district id from.
         */
        val QUAN_HUYEN_ID_TAG = "districID"
    }

    // Shared by both adapters and the response handler, so there is only one copy of the loaded
    // streets.
    val lsStreets = ArrayList<City>()
    var districID = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chon_tinh_thanh)
        initUI()
    }

    private fun initUI() {
        tvTitle.text = "Chọn đường phố"
        imvBack.setOnClickListener { onBackPressed() }
        // getInt returns 0 when the key is absent; the !! throws when the intent carries no extras
        // at all.
        districID = intent?.extras?.getInt(QUAN_HUYEN_ID_TAG)!!
        // The list starts empty on creation, so the first load is triggered here.
        if (lsStreets.isEmpty()) makeApiRequest(ApiClient.getApiService(this).getStreets(districID), true)
        btnRetry.setOnClickListener {
            makeApiRequest(ApiClient.getApiService(this).getStreets(districID), true)
        }
        mRecyclerViewCity.layoutManager = LinearLayoutManager(this)
        // Turns off nested scrolling for the list so it does not coordinate scrolling with its
        // parent.
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCity, false)
        mRecyclerViewCity.adapter = TinhThanhAdapter(this, lsStreets, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent()
                // Reads from lsStreets by adapter position, so the list must not change between
                // the bind and the click.
                intent.putExtra("data", lsStreets[position].toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
                overridePendingTransition(0, 0)
            }
        })
        val adapterSearch = TinhThanhSearchAdapter(this, R.layout.row_tinh_thanh, lsStreets)
        // Suggestions start showing after one typed character.
        edSearch.threshold = 1
        edSearch.setAdapter(adapterSearch)
        edSearch.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    hideVK()
                    // Position refers to the filtered suggestions, so the item comes from the
                    // search adapter, not lsStreets.
                    val item = adapterSearch.getItem(position)
                    val i = Intent()
                    i.putExtra("data", "$item")
                    setResult(Activity.RESULT_OK, i)
                    finish()
                    overridePendingTransition(0, 0)
                }
        mSwipeRefreshLayout.setOnRefreshListener {
            // Cleared before reloading because getResponse appends rather than replaces.
            lsStreets.clear()
            mRecyclerViewCity.adapter?.notifyDataSetChanged()
            makeApiRequest(ApiClient.getApiService(this).getStreets(districID), true)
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
            // Appends to the current contents; a parse failure skips this and leaves the list as
            // it was.
            lsStreets.addAll(list)
            mRecyclerViewCity.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
        // Runs even after a parse failure, so the spinner stops and the error panel hides either
        // way.
        mSwipeRefreshLayout.isRefreshing = false
        layout_error.visibility = View.GONE
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // Keeps the current list and shows the message over it; btnRetry re-sends the same
        // district request.
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        mSwipeRefreshLayout.isRefreshing = false
    }
}
