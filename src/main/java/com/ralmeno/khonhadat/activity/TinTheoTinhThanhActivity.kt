/*
 * Shows a paged list of listings for one city, searched with the filters passed in the launching
 * intent. initUI copies those filters into fields, wires the list, swipe refresh, retry and filter
 * buttons, then requests the first page through searchAll. Every search goes through
 * makeApiRequest, and the overridden startRequest, getResponse and getError hooks switch the
 * loading, empty and error views, while getResponse appends each parsed page to lsRaovats.
 * pagenumber and isLoadmore are shared by the scroll listener, refresh, filter result and response
 * handler, so each path that starts a new search resets both and clears the list first.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.RaoVatAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.OnVerticalScrollListener
import com.ralmeno.khonhadat.model.RaoVat
import com.ralmeno.khonhadat.model.SearchResult
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_tin_theo_tinh_thanh.*

class TinTheoTinhThanhActivity : BaseActivity() {

    // Passed to RaoVatAdapter and only changed in place, with each change followed by
    // notifyDataSetChanged.
    val lsRaovats = ArrayList<RaoVat>()
    // Filter values are kept as strings and sent unchanged to the search call. onActivityResult
    // replaces all of them except cityId and cityName.
    var typeId = ""
    var catId = ""
    var cityId = ""
    var cityName = ""
    var districtId = ""
    var streetId = ""
    var projectId = ""
    var price = ""
    var area = ""
    var keyword = ""
    var direction = ""
    // One-based page index sent with each search. It is reset to 1 whenever the list is rebuilt
    // and raised by one per load-more.
    var pagenumber = 1
    val pagesize = 20
    // True only while the last response reported more items than are loaded. The scroll listener
    // consumes it to fetch the next page.
    var isLoadmore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tin_theo_tinh_thanh)
        initUI()
    }

    private fun initUI() {
        // The launching intent must carry every one of these string extras, because each is read
        // with !!.
        typeId = intent?.extras?.getString(TYPE_ID_TAG)!!
        catId = intent?.extras?.getString(CATE_ID_TAG)!!
        cityId = intent?.extras?.getString(CITY_ID_TAG)!!
        districtId = intent?.extras?.getString(DISTRICT_ID_TAG)!!
        streetId = intent?.extras?.getString(STREET_ID_TAG)!!
        projectId = intent?.extras?.getString(PROJECT_ID_TAG)!!
        price = intent?.extras?.getString(PRICE_ID_TAG)!!
        area = intent?.extras?.getString(AREA_ID_TAG)!!
        keyword = intent?.extras?.getString(KEYWORD_TAG)!!
        direction = intent?.extras?.getString(DIRECTION_TAG)!!
        cityName = intent?.extras?.getString(CITY_NAME_TAG)!!
        tvTitle.text = cityName
        imvBack.setOnClickListener {
            onBackPressed()
        }
        // Opens the filter screen with the second entry of list_giao_dich_value and the current
        // city. cityId must be numeric text because it is converted with toInt, and the user's
        // choice comes back through onActivityResult.
        imvFillter.setOnClickListener {
            val intent = Intent(this@TinTheoTinhThanhActivity, SearchSaleRentActivity::class.java)
            intent.putExtra(
                SearchSaleRentActivity.SALE_RENT_TYPE_TAG,
                resources.getIntArray(R.array.list_giao_dich_value)[1]
            )
            intent.putExtra(CITY_NAME_TAG, cityName)
            intent.putExtra(CITY_ID_TAG, cityId.toInt())
            startActivityForResult(intent, SearchSaleRentActivity.SALE_RENT_REQUEST_CODE)
        }
        mRecyclerViewNews.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewNews, false)
        mRecyclerViewNews.adapter = RaoVatAdapter(this, this.lsRaovats, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(this@TinTheoTinhThanhActivity, DetailHomeActivity::class.java)
                intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, this@TinTheoTinhThanhActivity.lsRaovats[position].id)
                startActivity(intent)
            }
        })
        // Load-more runs only when the last response set isLoadmore. It shows the footer loader
        // and searches with isShowLoading false.
        mRecyclerViewNews.addOnScrollListener(object : OnVerticalScrollListener() {

            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : $isLoadmore")
                if (isLoadmore) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    pagenumber++
                    layoutLoading.visibility = View.VISIBLE
                    searchAll(false)
                }
            }

        })
        // Refresh restarts from page 1: the list is cleared and the adapter notified before the
        // new search, so old rows are not mixed with the fresh first page.
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pagenumber = 1
                isLoadmore = false
                lsRaovats.clear()
                mRecyclerViewNews.adapter?.notifyDataSetChanged()
                searchAll(true)
            }
        })
        // Retry reuses the current filters and the current pagenumber.
        btnRetry.setOnClickListener {
            searchAll(true)
        }
        searchAll(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result from the filter screen is applied, and each returned extra must
        // be present. cityId and cityName are not read back, so the city stays fixed.
        if (requestCode == SearchSaleRentActivity.SALE_RENT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            catId = data.getStringExtra(SearchResultActivity.CATE_ID_TAG)!!
            districtId = data.getStringExtra(SearchResultActivity.DISTRICT_ID_TAG)!!
            streetId = data.getStringExtra(SearchResultActivity.STREET_ID_TAG)!!
            projectId = data.getStringExtra(SearchResultActivity.PROJECT_ID_TAG)!!
            price = data.getStringExtra(SearchResultActivity.PRICE_ID_TAG)!!
            area = data.getStringExtra(SearchResultActivity.AREA_ID_TAG)!!
            keyword = data.getStringExtra(SearchResultActivity.KEYWORD_TAG)!!
            direction = data.getStringExtra(SearchResultActivity.DIRECTION_TAG)!!
            typeId = data.getStringExtra(SearchResultActivity.TYPE_ID_TAG)!!
            // Same reset as pull to refresh, so the new filters start at page 1 on an empty list.
            pagenumber = 1
            isLoadmore = false
            lsRaovats.clear()
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            searchAll(true)
        }
    }

    // First loads pass true for isShowLoading. Load-more passes false and relies on layoutLoading
    // instead.
    private fun searchAll(isShowLoading: Boolean) {
        makeApiRequest(
            ApiClient.getApiService(this@TinTheoTinhThanhActivity).search(
                typeId,
                catId,
                cityId,
                districtId,
                streetId,
                projectId,
                price,
                area,
                keyword,
                pagenumber,
                pagesize
            ), isShowLoading
        )
    }

    // Shows the refresh spinner and hides the empty text at the start of each request.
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
            // A parse failure is logged and swallowed. isLoadmore then keeps the false value set
            // before the request, so no further page is fetched until refresh or a new filter.
            val result = Gson().fromJson(data, SearchResult::class.java)
            val raovats = result.raovats
            if (raovats != null) {
                lsRaovats.addAll(raovats)
            }
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            // Example: with totalCount 45 and pagesize 20, this is true after 20 and 40 rows and
            // false after 45.
            isLoadmore = result?.totalCount!! > lsRaovats.size
        } catch (ex: Exception) {
            Utils.Log("project fragment ex: " + ex.message)
        }
        // The empty text reflects the whole accumulated list, not just this page.
        if (lsRaovats.isEmpty()) {
            tvNoDta.visibility = View.VISIBLE
        } else {
            tvNoDta.visibility = View.GONE
        }
    }

    // Shows the error panel with the given message, or a fixed string for code 500. Rows already
    // loaded stay in lsRaovats.
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        if (code == 500) {
            tvErrorMessage.text = getString(R.string.title_load_data_error)
        }
        layoutLoading.visibility = View.GONE
        tvNoDta.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
    }

    // Intent extra keys read in initUI. onActivityResult reads SearchResultActivity's keys
    // instead.
    companion object {
        val TYPE_ID_TAG = "typeId"
        val CATE_ID_TAG = "catId"
        val CITY_ID_TAG = "cityId"
        val DISTRICT_ID_TAG = "districtId"
        val STREET_ID_TAG = "streetId"
        val PROJECT_ID_TAG = "projectId"
        val PRICE_ID_TAG = "price"
        val AREA_ID_TAG = "area"
        val KEYWORD_TAG = "keyword"
        val DIRECTION_TAG = "direction"
        val CITY_NAME_TAG = "cityname"
    }
}
