/*
 * Shows a paged list of warehouses fetched from the API using the current filter values, and lets
 * the user change those filters on a separate filter screen. searchAll builds one request from the
 * filter fields plus pagenumber and pagesize and passes it to the base activity's makeApiRequest.
 * The overridden startRequest, getResponse and getError hooks update the loading, empty and error
 * views around each request. Results are appended to lsWareHouses, which the adapter reads
 * directly, so every change to that list is followed by notifyDataSetChanged. Pull-to-refresh and
 * an applied filter reset the page to 1 and clear the list before searching again, while reaching
 * the bottom asks for the next page only when isLoadmore is true.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.WareHouseAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.OnVerticalScrollListener
import com.ralmeno.khonhadat.custom.WareHouseAdapterListener
import com.ralmeno.khonhadat.model.WareHouse
import com.ralmeno.khonhadat.model.WareHouseResult
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_warehouse_result.*

class WareHouseResultActivity : BaseActivity() {
    // Becomes true only after a response reports a total larger than the number of loaded items,
    // and gates the bottom-of-list page request.
    private var isLoadmore = false
    // The adapter holds this same list, and the click callbacks index into it by position.
    val lsWareHouses = ArrayList<WareHouse>()
    // Filter values start empty and change only when the filter screen returns OK, and all of them
    // are sent with every request.
    var typeId = ""
    var catId = ""
    var cityId = ""
    var districtId = ""
    var keyword = ""
    var trangThai = ""

    // Page index starting at 1, raised by one for each bottom-of-list load and reset to 1 by
    // refresh or a new filter.
    var pagenumber = 1
    val pagesize = 20

    // Keys the filter screen's result extras must carry, and each one is read with !!, so a
    // missing key throws.
    companion object {
        val TYPE_ID_TAG = "typeId"
        val CATE_ID_TAG = "catId"
        val CITY_ID_TAG = "cityId"
        val DISTRICT_ID_TAG = "districtId"
        val KEYWORD_TAG = "keyword"
        val TRANG_THAI_TAG = "trangthai"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warehouse_result)
        initUI()
    }

    private fun initUI() {
        // If the app instance, the user or the avatar is null or empty, the else branch runs and
        // the image view is hidden.
        if (!MyAppication.getInstance()?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.getInstance()?.userLogin?.avatar)
                .into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user)
                .into(imvAvatar)
        }

        imvBack.setOnClickListener { onBackPressed() }
        imvFillter.setOnClickListener {
            val intent = Intent(this, WareHouseActivity::class.java)
            startActivityForResult(intent, WareHouseActivity.FILTER_CODE)

        }

        mRecyclerViewNews.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewNews, false)

        mRecyclerViewNews.adapter = WareHouseAdapter(this, lsWareHouses, object : WareHouseAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(this@WareHouseResultActivity, DetailWareHouseActivity::class.java)
                // The item is passed as its toString() text, so the detail screen receives
                // whatever WareHouse.toString produces.
                intent.putExtra(DetailWareHouseActivity.WAREHOUSE_TAG, lsWareHouses[position].toString())
                startActivity(intent)

            }

            override fun clickDangTin(position: Int) {
                val intent = Intent(this@WareHouseResultActivity, DangTinRaoVatActivity::class.java)
                intent.putExtra(DangTinRaoVatActivity.WAREHOUSE_TAG, lsWareHouses[position].toString())
                startActivity(intent)
            }

        })
        mRecyclerViewNews.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : " + isLoadmore())
                if (isLoadmore()) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    pagenumber++
                    layoutLoading.visibility = View.VISIBLE
                    searchAll(false)
                }
            }
        })

        mSwipeRefreshLayout.setOnRefreshListener {
            // Clearing the flag stops a bottom-scroll from requesting a second page while page 1
            // is being reloaded into the emptied list.
            pagenumber = 1;
            isLoadmore = false
            lsWareHouses.clear()
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            searchAll(true)
        }

        // Retry reuses the current pagenumber, so after a failed next-page load the same page is
        // requested again.
        btnRetry.setOnClickListener { searchAll(true) }

        searchAll(true)

    }

    fun isLoadmore(): Boolean {
        return isLoadmore
    }

    fun setLoadmore(isLoadmore: Boolean) {
        this.isLoadmore = isLoadmore
    }

    private fun searchAll(showLoading: Boolean) {
        val client = ApiClient.getApiService(this)
        // The login token is forced with !!, so a missing user or token throws here before any
        // request is made.
        val call = client.wareHouse(
            MyAppication.getInstance()?.userLogin?.token!!,
            typeId,
            catId,
            cityId,
            districtId,
            trangThai,
            keyword,
            pagenumber,
            pagesize
        )
        // showLoading is true for first load, refresh, retry and filter changes, and false for
        // next-page loads, which show layoutLoading instead.
        makeApiRequest(call, showLoading)
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
        tvNoDta.visibility = View.GONE
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        layoutLoading.visibility = View.GONE
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false

        try {
            val result = Gson().fromJson(data, WareHouseResult::class.java)
            // A null data array leaves the list unchanged, and a missing total makes the !! below
            // throw into the catch, which leaves isLoadmore false and stops paging.
            result.data?.let {
                lsWareHouses.addAll(it)
            }
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            // For example, with total 45 the flag is true after two pages (40 items) and false
            // after the third (45).
            setLoadmore(result?.total!! > lsWareHouses.size)

        } catch (e: Exception) {
            Utils.Log("project fragment ex: " + e.message)
        }

        // Runs even when parsing failed, so an empty list always shows the no-data text.
        if (lsWareHouses.isEmpty()) tvNoDta.visibility = View.VISIBLE else tvNoDta.visibility = View.GONE
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        // A 500 replaces the server's message with a generic load-error string.
        if (code == 500) {
            tvErrorMessage.text = getString(R.string.title_load_data_error)
        }
        layoutLoading.visibility = View.GONE
        tvNoDta.visibility = View.GONE
        // isLoadmore is left as it was, so after a failed next-page load scrolling requests
        // nothing more until retry or refresh.
        mSwipeRefreshLayout.isRefreshing = false

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without extras keeps the current filters and list untouched.
        if (requestCode == WareHouseActivity.FILTER_CODE && resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
            typeId = data.extras!!.getString(TYPE_ID_TAG)!!
            catId = data.extras!!.getString(CATE_ID_TAG)!!
            cityId = data.extras!!.getString(CITY_ID_TAG)!!
            districtId = data.extras!!.getString(DISTRICT_ID_TAG)!!
            trangThai = data.extras!!.getString(TRANG_THAI_TAG)!!
            keyword = data.extras!!.getString(KEYWORD_TAG)!!

            pagenumber = 1
            isLoadmore = false
            lsWareHouses.clear()
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            searchAll(true)
        }
    }


}
