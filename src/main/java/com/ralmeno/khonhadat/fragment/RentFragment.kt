/*
 * Shows a paged list of rental listings from the search API, with a filter screen,
 * pull-to-refresh, loading more pages on scroll and a login-aware avatar. initUI wires the
 * listeners and starts the first search. searchAll sends the current filter fields and page number
 * through makeApiRequest, and the overridden startRequest, getResponse and getError callbacks
 * update the views. lsRaovats is shared with the adapter and grows page by page. isLoadmore and
 * pagenumber decide when the next page is requested, and a refresh or a new filter result resets
 * both and empties the list before searching again.
 */
package com.ralmeno.khonhadat.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.beeme.titaho.BaseActivity
import com.beeme.titaho.BaseFragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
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

import kotlinx.android.synthetic.main.fragment_rent.*

class RentFragment : BaseFragment() {

    // Set to true only after a response whose totalCount is larger than the number of items
    // loaded; the scroll handler asks for another page only while it is true.
    var isLoadmore = false
    private var rootView: View? = null
    // The adapter gets this same list object, so it is changed in place and then notified rather
    // than replaced.
    val lsRaovats = ArrayList<RaoVat>()
    // Sent unchanged as the first search argument; the filter result never overwrites it.
    var typeId = "2"
    // These filter values start empty and are replaced only when the filter screen returns a
    // result.
    var catId = ""
    var cityId = ""
    var districtId = ""
    var streetId = ""
    var projectId = ""
    var price = ""
    var area = ""
    var keyword = ""
    var direction = ""
    // Starts at 1, goes up by one for each page loaded on scroll, and goes back to 1 on refresh or
    // a new filter; each request asks for pagesize items.
    var pagenumber = 1
    val pagesize = 20

    companion object{
        fun newInstance(): RentFragment {
            return RentFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_rent, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        // Push the toolbar down by 24dp for the status bar plus an extra 8dp
        val statusBarHeight: Int = Math.ceil((24 * resources.displayMetrics.density).toDouble()).toInt()
        val params: RelativeLayout.LayoutParams = layoutToolbar.layoutParams as RelativeLayout.LayoutParams
        // The margin is ceil(24 × density) plus 8dp converted to pixels; on a screen with density
        // 2.75 the first term is ceil(66.0) = 66 px.
        params.topMargin = statusBarHeight + Utils.convertDpIntoPx(activity as BaseActivity, 8f)

        // Opens the login screen when the application holds no logged-in user, otherwise the
        // member screen.
        imvAvatar.setOnClickListener {
            if (MyAppication.instance?.userLogin == null) {
                val intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(activity, MemberActivity::class.java)
                startActivity(intent)
            }
        }

        imvFillter.setOnClickListener {
            val intent = Intent(activity, SearchSaleRentActivity::class.java)
            // Passes the third entry of the list_giao_dich_value array as the transaction type,
            // and waits for a result that onActivityResult handles.
            intent.putExtra(SearchSaleRentActivity.SALE_RENT_TYPE_TAG, resources.getIntArray(R.array.list_giao_dich_value)[2])
            startActivityForResult(intent, SearchSaleRentActivity.SALE_RENT_REQUEST_CODE)
        }

        mRecyclerViewNews.layoutManager = LinearLayoutManager(activity)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewNews, false)
        mRecyclerViewNews.adapter = RaoVatAdapter(activity as BaseActivity, lsRaovats, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(activity, DetailHomeActivity::class.java)
                // The click position indexes lsRaovats directly, so the adapter's rows must stay
                // in the same order as the list.
                intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsRaovats[position].id)
                startActivity(intent)
            }
        })
        mRecyclerViewNews.addOnScrollListener(object : OnVerticalScrollListener() {
            @SuppressLint("NotifyDataSetChanged")
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : " + isLoadmore)
                // With showLoading false, the footer layoutLoading is shown as the progress sign
                // for the next page.
                if (isLoadmore) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    pagenumber++
                    layoutLoading.visibility = View.VISIBLE
                    searchAll(false)
                }
            }
        })
        // The page number and list are reset before fetching, so page 1 replaces the old items
        // instead of being added after them.
        mSwipeRefreshLayout.setOnRefreshListener {
            pagenumber = 1
            isLoadmore = false
            lsRaovats.clear()
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            searchAll(true)
        }
        // Repeats the search with the current page and filters, leaving already loaded items in
        // place.
        btnRetry.setOnClickListener {
            searchAll(true)
        }
        searchAll(true)
        // Each login event updates the avatar on the main thread, and an error in the stream puts
        // back the default icon; the subscription is kept in disposables.
        disposables.add(LoginEventsBus.instance.loginEventObservable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<UserLogin> {
                @Throws(Exception::class)
                override fun accept(t: UserLogin) {
                    doOnNext(t)
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(t: Throwable) {
                    doOnNext(null)
                }
            }))
    }

    // Loads the user's avatar URL when there is one, otherwise the default user icon; nothing is
    // loaded while the fragment has no activity.
    fun doOnNext(userLogin: UserLogin?) {
        Utils.Log("User login: $userLogin")
        if (activity != null) {
            if (userLogin != null && !userLogin.avatar.isNullOrEmpty()) {
                Glide.with(activity as BaseActivity).load(userLogin.avatar)
                    .into(imvAvatar)
            } else Glide.with(activity as BaseActivity).load(R.drawable.ic_user)
                .into(imvAvatar)
        }
    }

    private fun searchAll(showLoading: Boolean) {
        makeApiRequest(
            ApiClient.getApiService(activity as BaseActivity)
                .search(
                    typeId, catId, cityId, districtId, streetId, projectId,
                    price, area, keyword, pagenumber, pagesize
                ), showLoading
        )
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // Shows the swipe spinner for every request and hides the empty-list message until the
        // answer arrives.
        mSwipeRefreshLayout.isRefreshing = true
        tvNoDta.visibility = View.GONE
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        layoutLoading.visibility = View.GONE
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
        try {

            val result = Gson().fromJson(
                data,
                SearchResult::class.java
            )

            // New items are added to the end, which is how pages build up; only the refresh and
            // filter paths clear the list.
            result.raovats?.let { lsRaovats.addAll(it) }
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            // For example, with totalCount 45 and 40 items loaded after two pages this is true,
            // and after the third page brings 45 it becomes false. If the parse fails or
            // totalCount is null, the exception is caught and isLoadmore stays false.
            isLoadmore = result?.totalCount!! > lsRaovats.size

        } catch (ex: Exception) {
            Utils.Log("project fragment ex: " + ex.message)
        }
        // Checks the whole loaded list, so an empty later page does not show the message while
        // earlier items remain.
        if (lsRaovats.isNullOrEmpty())
            tvNoDta.visibility = View.VISIBLE
        else
            tvNoDta.visibility = View.GONE

    }

    @SuppressLint("SetTextI18n")
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        // For status 500, the server's message is replaced with a fixed local string.
        if (code == 500) tvErrorMessage.text = getString(R.string.title_load_data_error)
        layoutLoading.visibility = View.GONE
        tvNoDta.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the filter screen that carries data starts a new search.
        if (requestCode == SearchSaleRentActivity.SALE_RENT_REQUEST_CODE &&
            resultCode == Activity.RESULT_OK && data != null
        ) {
            // Each extra is read with !!, so an extra that is missing from the result throws here.
            catId = data.getStringExtra(SearchResultActivity.CATE_ID_TAG)!!
            cityId = data.getStringExtra(SearchResultActivity.CITY_ID_TAG)!!
            districtId = data.getStringExtra(SearchResultActivity.DISTRICT_ID_TAG)!!
            streetId = data.getStringExtra(SearchResultActivity.STREET_ID_TAG)!!
            projectId = data.getStringExtra(SearchResultActivity.PROJECT_ID_TAG)!!
            price = data.getStringExtra(SearchResultActivity.PRICE_ID_TAG)!!
            area = data.getStringExtra(SearchResultActivity.AREA_ID_TAG)!!
            keyword = data.getStringExtra(SearchResultActivity.KEYWORD_TAG)!!
            direction = data.getStringExtra(SearchResultActivity.DIRECTION_TAG)!!

            // Same reset as pull-to-refresh, so the new filter starts again at page 1 with an
            // empty list.
            pagenumber = 1
            isLoadmore = false
            lsRaovats.clear()
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            searchAll(true)
        }
    }
}
