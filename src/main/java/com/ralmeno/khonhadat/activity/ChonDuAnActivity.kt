/*
 * Lets the user pick a project in the district whose ID arrives in the intent, and returns it to
 * the caller as a string extra. Projects fetched by getProjects go into lsProjects, which both the
 * RecyclerView adapter and the search dropdown adapter are given, so one list feeds both. A row
 * tap or a search pick ends the activity with RESULT_OK and the chosen City's toString() under
 * "data". The first open, the retry button and pull to refresh all send the same request.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.TinhThanhAdapter
import com.ralmeno.khonhadat.adapter.TinhThanhSearchAdapter
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.network.ApiClient

class ChonDuAnActivity : BaseActivity() {
    /**
     * Changed only in place, so the adapters that hold this same list see new rows after
     * notifyDataSetChanged.
     */
    val lsProjects = arrayListOf<City>()
    var districID = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chon_tinh_thanh)
        initUI()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = "Chọn dự án"
        findViewById<ImageView>(R.id.imvBack).setOnClickListener {
            onBackPressed()
        }
        // The caller must pass the district ID under QUAN_HUYEN_ID_TAG; getInt yields 0 when the
        // key is missing.
        districID = intent?.extras?.getInt(QUAN_HUYEN_ID_TAG)!!
        if (lsProjects.isEmpty()) {
            makeApiRequest(ApiClient.getApiService(this).getProjects(districID), true)
        }

        //btnRetry
        findViewById<Button>(R.id.btnRetry).setOnClickListener {
            makeApiRequest(ApiClient.getApiService(this).getProjects(districID), true)
        }

        findViewById<RecyclerView>(R.id.mRecyclerViewCity).layoutManager =
            LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(
            findViewById<RecyclerView>(R.id.mRecyclerViewCity),
            false
        )
        findViewById<RecyclerView>(R.id.mRecyclerViewCity).adapter = TinhThanhAdapter(
            this,
            lsProjects,
            object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                    val returnIntent = Intent()
                    // The position indexes lsProjects directly because that is the list the
                    // adapter shows.
                    returnIntent.putExtra("data", lsProjects[position].toString())
                    setResult(RESULT_OK, returnIntent)
                    finish()
                    overridePendingTransition(0, 0)
                }

            }
        )
        val adapterSearch = TinhThanhSearchAdapter(this, R.layout.row_tinh_thanh, lsProjects)
        // A threshold of 1 opens suggestions after the first typed character.
        findViewById<AutoCompleteTextView>(R.id.edSearch).threshold = 1
        findViewById<AutoCompleteTextView>(R.id.edSearch).setAdapter(adapterSearch)
        findViewById<AutoCompleteTextView>(R.id.edSearch).setOnItemClickListener { _, _, position, _ ->
            hideVK()
            // The position counts the dropdown's rows, so the item comes from adapterSearch and
            // not from lsProjects.
            val project = adapterSearch.getItem(position)
            val returnIntent = Intent()
            returnIntent.putExtra("data", project.toString())
            setResult(RESULT_OK, returnIntent)
            finish()
            overridePendingTransition(0, 0)
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
            // getResponse appends, so the list is cleared first to keep a reload from doubling
            // every entry; notifying at once empties the screen while loading.
            lsProjects.clear()
            findViewById<RecyclerView>(R.id.mRecyclerViewCity).adapter?.notifyDataSetChanged()
            makeApiRequest(ApiClient.getApiService(this).getProjects(districID), true)
        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        try {
            // The body is read as a JSON array of City. If parsing fails the list stays as it was,
            // yet the spinner still stops and the error layout is still hidden.
            val lst = Gson().fromJson<List<City>>(
                data,
                object : TypeToken<List<City>>() {}.type
            )
            lsProjects.addAll(lst)
            findViewById<RecyclerView>(R.id.mRecyclerViewCity).adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        //layout_error
        findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // Shows the error layout with the message and stops the refresh spinner; the list keeps
        // whatever it held.
        findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvErrorMessage).text = errorMessage
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    }

    companion object {
        val CHON_DU_AN_REQUEST_CODE = 105;
        /**
         * QUAN_HUYEN_ID_TAG is the extra key that initUI reads the district ID from.
         */
        val QUAN_HUYEN_ID_TAG = "districID"
    }
}
