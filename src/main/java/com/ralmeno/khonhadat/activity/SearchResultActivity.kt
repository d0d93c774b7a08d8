/*
 * Shows a paged list of listings for search filters that the launching Intent passes as strings.
 * initUI reads the filters, wires up the list, swipe refresh, retry and close controls, and then
 * fires the first request. searchAll sends the filters, pagenumber and pagesize through
 * makeApiRequest. The overridden startRequest, getError and getResponse then switch the refresh
 * spinner, error panel, loading footer and empty label. lsRaovats is the list that both the
 * adapter and each response use, and isLoadmore decides whether scrolling to the bottom asks for
 * another page.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import java.io.Serializable
import kotlin.math.ceil

class SearchResultActivity: BaseActivity() {
    /**
     * This is set only by getResponse, and only when the server reports more items than lsRaovats
     * holds. The bottom-scroll listener and refresh clear it.
     */
    var isLoadmore: Boolean = false
    /**
     * The adapter is given this same list, which is changed in place: it is cleared on refresh and
     * appended to on each response. Any change must therefore be followed by notifyDataSetChanged.
     */
    val lsRaovats: ArrayList<RaoVat> = ArrayList()

    /**
     * The filters stay empty until initUI overwrites them from the Intent extras.
     */
    var typeId: String = ""
    var catId: String = ""
    var cityId: String = ""
    var districtId: String = ""
    var streetId: String = ""
    var projectId: String = ""
    var price: String = ""
    var area: String = ""
    var keyword: String = ""
    var direction: String = ""

    /**
     * This page index starts at 1 and is sent with every search. Refresh resets it, and each
     * bottom-scroll page request raises it by one.
     */
    var pagenumber = 1
    val pagesize: Int = 20

    /**
     * A caller puts each filter string into the Intent extras under these keys, and initUI reads
     * each one back with getString.
     */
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
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)

        initUI()
    }

    private fun initUI() {
        val metrics = resources.displayMetrics
        // The top bar is pushed down by 24 density units, rounded up. For example, density 2.75
        // gives ceil(66.0) = 66 pixels, which becomes layoutTop's top margin.
        val statusbarHeight : Int = ceil(metrics.density * 24).toInt()
        findViewById<RelativeLayout>(R.id.layoutTop).apply {
            val layoutParams: RelativeLayout.LayoutParams = layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = statusbarHeight
        }

        typeId = intent?.extras?.getString(SearchResultActivity.TYPE_ID_TAG) as String
        catId = intent?.extras?.getString(SearchResultActivity.CATE_ID_TAG) as String
        cityId = intent?.extras?.getString(SearchResultActivity.CITY_ID_TAG) as String
        districtId = intent?.extras?.getString(SearchResultActivity.DISTRICT_ID_TAG) as String
        streetId = intent?.extras?.getString(SearchResultActivity.STREET_ID_TAG) as String
        projectId = intent?.extras?.getString(SearchResultActivity.PROJECT_ID_TAG) as String
        price = intent?.extras?.getString(SearchResultActivity.PRICE_ID_TAG) as String
        area = intent?.extras?.getString(SearchResultActivity.AREA_ID_TAG) as String
        keyword = intent?.extras?.getString(SearchResultActivity.KEYWORD_TAG) as String
        direction = intent?.extras?.getString(SearchResultActivity.DIRECTION_TAG) as String

        findViewById<ImageView>(R.id.imvClose).apply {
            setOnClickListener { onBackPressed() }
        }

        findViewById<RecyclerView>(R.id.mRecyclerViewNews).apply {
            layoutManager = LinearLayoutManager(this@SearchResultActivity)
            ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.mRecyclerViewNews), false)
        }

        findViewById<RecyclerView>(R.id.mRecyclerViewNews).apply {
            // The click position indexes lsRaovats, the same list the adapter shows. The opened
            // DetailHomeActivity receives that item's id.
            adapter = RaoVatAdapter(this@SearchResultActivity, lsRaovats, object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                    val intent = Intent(this@SearchResultActivity, DetailHomeActivity::class.java)
                    intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsRaovats[position].id as Serializable)
                    startActivity(intent)
                }
            })
        }

        findViewById<RecyclerView>(R.id.mRecyclerViewNews).addOnScrollListener(object: OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : " + isLoadmore)
                // A page is requested only after a response has confirmed that more items exist.
                // Unlike the first load and refresh, this call passes false to searchAll.
                if (isLoadmore) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    // The page is raised before the request so that search asks for the next page.
                    // For example, after the first page it sends pagenumber 2.
                    pagenumber++
                    val layoutLoading = findViewById<LinearLayout>(R.id.layoutLoading)
                    layoutLoading.visibility = View.VISIBLE
                    searchAll(false)
                }
            }
        })

        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).apply {
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Paging is disabled and the list emptied before the request, so the new
                    // response fills an empty list rather than adding to the old items.
                    pagenumber = 1
                    isLoadmore = false
                    lsRaovats.clear()
                    this@SearchResultActivity.findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
                    searchAll(true)
                }
            })
        }

        findViewById<Button>(R.id.btnRetry).apply {
            // Retry reuses the current filters and pagenumber without clearing the list, so a
            // successful retry appends to any items already shown.
            setOnClickListener { view -> searchAll(true) }
        }

        searchAll(true)
    }

    private fun searchAll(isShow: Boolean) {
        // The filters go to search in this fixed order, followed by the current pagenumber and the
        // page size of 20.
        makeApiRequest(ApiClient.getApiService(this).search(typeId, catId, cityId, districtId, streetId, projectId, price, area, keyword, pagenumber, pagesize), isShow)
    }

    override fun startRequest(url: String) {
        // The base handling runs first, then the spinner turns on and any earlier no-data label is
        // hidden.
        super.startRequest(url)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).apply {
            isRefreshing = true
        }
        findViewById<TextView>(R.id.tvNoDta).apply {
            visibility = View.GONE
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        // The error panel shows the message, while the loading footer, no-data label and spinner
        // are hidden so that no load indicator stays on.
        super.getError(url, errorMessage, code)
        findViewById<RelativeLayout>(R.id.layout_error).apply {
            visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvErrorMessage).apply {
            text = errorMessage
        }
        // A code of 500 replaces the message set just above with a string resource.
        if (code == 500) {
            findViewById<TextView>(R.id.tvErrorMessage).apply {
                text = getString(R.string.title_load_data_error)
            }
        }
        findViewById<LinearLayout>(R.id.layoutLoading).apply {
            visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvNoDta).apply {
            visibility = View.GONE
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).apply {
            isRefreshing = false
        }
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        findViewById<LinearLayout>(R.id.layoutLoading).apply {
            visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.layout_error).apply {
            visibility = View.GONE
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).apply {
            isRefreshing = false
        }
        try {
            // Any exception here, whether from parsing or from the Int cast below, is only logged.
            // The list and isLoadmore then keep their earlier values.
            val searchRes: SearchResult = Gson().fromJson(data, SearchResult::class.java)
            val tvTotal = findViewById<TextView>(R.id.tvTotal)
            // The total count is formatted with Utils.priceFormatter inside the result label.
            tvTotal.text = "Tìm thấy " + Utils.priceFormatter.format(searchRes.totalCount) + " kết quả"
            // A null raovats adds nothing, but the count label and isLoadmore are still updated.
            if (searchRes.raovats != null) {
                lsRaovats.addAll(searchRes.raovats!!)
            }
            findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
            // For example, with totalCount 45 and two pages of 20 loaded, 45 > 40 gives true.
            // After the third page, 45 > 45 is false and paging stops.
            isLoadmore = (searchRes.totalCount as Int) > lsRaovats.size
        } catch (e: Exception) {
            Utils.Log("project fragment ex: " + e.message)
        }

        // The no-data label depends on the whole list, not on this page, so it stays hidden once
        // any items are loaded, even if parsing failed.
        if (lsRaovats.isEmpty()) {
            findViewById<TextView>(R.id.tvNoDta).apply {
                visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tvNoDta).apply {
                visibility = View.GONE
            }
        }
    }
}
