/*
 * Shows a paged, scroll-to-load list of sale listings from the search API. It also offers a filter
 * screen, pull-to-refresh, a retry button and an avatar that follows login events. The filter
 * fields, pagenumber, isLoadmore and lsRaovats are shared by every entry point. Each entry point
 * adjusts that state and then calls searchAll, which hands the request to BaseFragment's
 * makeApiRequest. The overridden startRequest, getResponse and getError hooks then update the
 * spinner, the list and the error or empty views. A new filter or a refresh must reset the page
 * and clear the list before searching, because getResponse only appends.
 */
package com.ralmeno.khonhadat.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.beeme.titaho.BaseActivity
import com.beeme.titaho.BaseFragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.activity.DetailHomeActivity
import com.ralmeno.khonhadat.activity.LoginActivity
import com.ralmeno.khonhadat.activity.MemberActivity
import com.ralmeno.khonhadat.activity.SearchResultActivity
import com.ralmeno.khonhadat.activity.SearchSaleRentActivity
import com.ralmeno.khonhadat.adapter.RaoVatAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.LoginEventsBus
import com.ralmeno.khonhadat.custom.OnVerticalScrollListener
import com.ralmeno.khonhadat.model.RaoVat
import com.ralmeno.khonhadat.model.SearchResult
import com.ralmeno.khonhadat.model.UserLogin
import com.ralmeno.khonhadat.network.ApiClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlin.math.ceil

/**
 * Holds the current search filters and paging state together with the listings loaded so far.
 */
class SaleFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * True only after a response reports a totalCount above the number of listings already held.
     * It is cleared before each next-page request and on every reset.
     */
    var isLoadmore: Boolean = false
    /**
     * The RecyclerView adapter receives this same list. It is cleared on refresh or a new filter
     * and appended to in getResponse, and each change is followed by notifyDataSetChanged.
     */
    val lsRaovats = arrayListOf<RaoVat>()
    /**
     * Sent as the first search parameter. The other filters stay empty strings until the filter
     * screen returns a result.
     */
    var typeId = "1"
    var catId = ""
    var cityId = ""
    var districtId = ""
    var streetId = ""
    var projectId = ""
    var price = ""
    var area = ""
    var keyword = ""
    var direction = ""
    /**
     * The page is 1-based, and each request asks for pagesize (20) items.
     */
    var pagenumber = 1
    val pagesize = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_sale, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        val resources = resources
        // 24dp is converted to pixels and rounded up, so density 2.75 gives 66 px and density 1.5
        // gives 36 px.
        val statusBarHeight =
            ceil((24f * resources!!.displayMetrics.density).toDouble()).toInt()
        // Push the toolbar down below the status bar area
        val layoutParams = requireView().findViewById<View>(R.id.layoutToolbar)
            .layoutParams as RelativeLayout.LayoutParams
        // The top margin is the status-bar estimate plus another 8dp.
        layoutParams.topMargin = statusBarHeight + Utils.convertDpIntoPx((activity as BaseActivity?)!!, 8f)

        requireView().findViewById<View>(R.id.imvAvatar).setOnClickListener {
            // Without a logged-in user the avatar opens the login screen; otherwise it opens the
            // member screen.
            if (MyAppication.instance?.userLogin == null) {
                val intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(activity, MemberActivity::class.java)
                startActivity(intent)
            }
        }
        requireView().findViewById<View>(R.id.imvFillter).setOnClickListener {
            val intent = Intent(activity, SearchSaleRentActivity::class.java)
            // Passes the second element of list_giao_dich_value as the transaction type. The
            // result comes back in onActivityResult under SALE_RENT_REQUEST_CODE.
            intent.putExtra(SearchSaleRentActivity.SALE_RENT_TYPE_TAG, resources.getIntArray(R.array.list_giao_dich_value)[1])
            startActivityForResult(intent, SearchSaleRentActivity.SALE_RENT_REQUEST_CODE)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).setLayoutManager(LinearLayoutManager(activity))
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById(R.id.mRecyclerViewNews), false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter =
            RaoVatAdapter(activity as BaseActivity, lsRaovats,
                object : CustomAdapterListener {
                    override fun clickItem(position: Int) {
                        val intent = Intent(activity, DetailHomeActivity::class.java)
                        // The position indexes lsRaovats directly, which works because the adapter
                        // shows this same list.
                        intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsRaovats[position].id)
                        startActivity(intent)
                    }
                })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).addOnScrollListener(object :
            OnVerticalScrollListener() {
            public override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : $isLoadmore")
                // Load the next page when more items are available
                if (isLoadmore) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    // The page advances before the request. For example, after page 1 returns 20
                    // of 45 listings, the next bottom event asks for page 2.
                    pagenumber++
                    requireView().findViewById<View>(R.id.layoutLoading).visibility = View.VISIBLE
                    searchAll(false)
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {

                    // Refresh restarts from page 1 with an empty list, so getResponse's append
                    // rebuilds the list from scratch.
                    pagenumber = 1
                    isLoadmore = false
                    lsRaovats.clear()
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
                    searchAll(true)
                }
            })
        // Retry repeats the search with the current pagenumber and filters, so a failed next page
        // is asked for again.
        requireView().findViewById<View>(R.id.btnRetry).setOnClickListener { searchAll(true) }
        searchAll(true)

        // Login events update the avatar on the main thread. An error on the stream falls back to
        // the default avatar through doOnNext(null).
        disposables.add(LoginEventsBus.instance
            .loginEventObservable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<UserLogin> { t ->
                doOnNext(t)
            }, Consumer<Throwable> { t ->
                doOnNext(null)
            }))


    }

    fun doOnNext(userLogin: UserLogin?) {
        Utils.Log("User login: $userLogin")
        // Events can arrive while the fragment is detached, and Glide needs the activity, so the
        // method stops here.
        if (activity == null)
            return
        if (userLogin != null && !userLogin.avatar.isNullOrEmpty()) {
            Glide.with(activity as BaseActivity).load(userLogin.avatar)
                .into(requireView().findViewById<View>(R.id.imvAvatar) as RoundedImageView)
        } else {
            Glide.with(activity as BaseActivity).load(R.drawable.ic_user)
                .into(requireView().findViewById<View>(R.id.imvAvatar) as RoundedImageView)
        }
    }

    /**
     * Sends every filter and the current page to the search endpoint. isShowLoding is passed
     * through to makeApiRequest unchanged.
     */
    private fun searchAll(isShowLoding: Boolean) {
        makeApiRequest(
            ApiClient.getApiService(activity as BaseActivity)
                .search(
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
                ),
            isShowLoding
        )
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // The refresh spinner is shown for every request, and any earlier empty-state text is
        // hidden.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.tvNoDta).visibility = View.GONE
    }

    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        requireView().findViewById<View>(R.id.layoutLoading).visibility = View.GONE
        requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        try {
            // Any parsing failure is caught below and only logged. This includes a null totalCount
            // hitting !!, in which case isLoadmore keeps its previous value.
            val searchResult = Gson().fromJson(data, SearchResult::class.java)
            if (searchResult.raovats != null) {
                lsRaovats.addAll(searchResult.raovats!!)
            }
            requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
            // With totalCount 45, holding 20 or 40 listings gives true, while holding 45 gives
            // false and stops further page requests.
            isLoadmore = searchResult.totalCount!! > lsRaovats.size
        } catch (e: Exception) {
            Utils.Log("project fragment ex: ${e.message}")
        }

        // The empty-state text depends only on the accumulated list, so a later empty page does
        // not hide listings already shown.
        if (lsRaovats.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvNoDta).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoDta).visibility = View.GONE
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
        (requireView().findViewById<View>(R.id.tvErrorMessage) as TextView).text = errorMessage
        // For status 500 the server's message is replaced with the generic load-error string.
        // Other codes keep errorMessage.
        if (code == 500) {
            (requireView().findViewById<View>(R.id.tvErrorMessage) as TextView).text =
                getString(R.string.title_load_data_error)
        }
        requireView().findViewById<View>(R.id.layoutLoading).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvNoDta).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the filter screen that carries data replaces the filters.
        if (requestCode == SearchSaleRentActivity.SALE_RENT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Each extra is read with !!, so the filter screen must return every one of these keys
            // or this line throws.
            catId = data.getStringExtra(SearchResultActivity.CATE_ID_TAG)!!
            cityId = data.getStringExtra(SearchResultActivity.CITY_ID_TAG)!!
            districtId = data.getStringExtra(SearchResultActivity.DISTRICT_ID_TAG)!!
            streetId = data.getStringExtra(SearchResultActivity.STREET_ID_TAG)!!
            projectId = data.getStringExtra(SearchResultActivity.PROJECT_ID_TAG)!!
            price = data.getStringExtra(SearchResultActivity.PRICE_ID_TAG)!!
            area = data.getStringExtra(SearchResultActivity.AREA_ID_TAG)!!
            keyword = data.getStringExtra(SearchResultActivity.KEYWORD_TAG)!!
            direction = data.getStringExtra(SearchResultActivity.DIRECTION_TAG)!!
            // New filters restart paging and clear the old listings before searching, the same
            // reset that pull-to-refresh performs.
            pagenumber = 1
            isLoadmore = false
            lsRaovats.clear()
            requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
            searchAll(true)
        }

    }

    companion object {

        /**
         * Creates the fragment without arguments, since all state starts from the field defaults.
         */
        fun newInstance(): SaleFragment {
            return SaleFragment()
        }
    }
}
