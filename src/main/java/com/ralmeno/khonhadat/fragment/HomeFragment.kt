/*
 * The home screen fragment: it inflates its layout, wires navigation clicks, binds five
 * RecyclerViews to five backing lists, then requests the home payload and fills those lists from
 * the reply. The startRequest, getResponse and getError overrides branch on substrings of the
 * request url to tell home loads apart from save-article and saved-list calls. Saving an article
 * sends an "add" request, and a reply status of 0 starts a saved-list fetch whose result is posted
 * to WishListEventsBus. This fragment's own subscription to that bus pushes the saved ids into the
 * three article adapters, and a login bus subscription swaps the avatar image.
 */
package com.ralmeno.khonhadat.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.beeme.titaho.BaseFragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.activity.DangTinRaoVatActivity
import com.ralmeno.khonhadat.activity.DetailHomeActivity
import com.ralmeno.khonhadat.activity.DetailNewsActivity
import com.ralmeno.khonhadat.activity.LoginActivity
import com.ralmeno.khonhadat.activity.MainActivity
import com.ralmeno.khonhadat.activity.MemberActivity
import com.ralmeno.khonhadat.activity.NewsActivity
import com.ralmeno.khonhadat.activity.SearchActivity
import com.ralmeno.khonhadat.activity.TinTheoTinhThanhActivity
import com.ralmeno.khonhadat.adapter.HomeCitiesAdapter
import com.ralmeno.khonhadat.adapter.HomeNewsAdapter
import com.ralmeno.khonhadat.adapter.HomeSaleAdapter
import com.ralmeno.khonhadat.adapter.SVipAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomHomeAdapterListener
import com.ralmeno.khonhadat.custom.LoginEventsBus
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.WishListEventsBus
import com.ralmeno.khonhadat.model.Article
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.model.DSTinRao
import com.ralmeno.khonhadat.model.DSTinRaoResult
import com.ralmeno.khonhadat.model.HomeModel
import com.ralmeno.khonhadat.model.NewsDetail
import com.ralmeno.khonhadat.model.UserLogin
import com.ralmeno.khonhadat.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import org.json.JSONObject

class HomeFragment : BaseFragment() {
    private var rootView: View? = null
    /**
     * These lists are handed to the adapters by reference in initUI, so they are only ever changed
     * in place with clear and addAll, followed by notifyDataSetChanged on the matching
     * RecyclerView.
     */
    val lsCities = ArrayList<City>()
    val lsVips = ArrayList<Article>()
    val lsSells = ArrayList<Article>()
    val lsRents = ArrayList<Article>()
    val lsNews = ArrayList<NewsDetail>()

    /**
     * The stored rootView is not read again; the rest of the class looks views up through
     * requireView().
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI calls requireView() throughout, so it can only run once the view exists, which is
        // why it is called here and not from onCreateView.
        initUI()
    }

    private fun initUI() {
        requireView().findViewById<LinearLayout>(R.id.layoutTinTuc).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(activity, NewsActivity::class.java)
                // Opens the news list with id 1 and the localized news title as its heading.
                intent.putExtra(NewsActivity.NEWS_ID_TAG, 1)
                intent.putExtra(NewsActivity.NEWS_NAME_TAG, getString(R.string.title_new))
                startActivity(intent)
            }

        })
        requireView().findViewById<LinearLayout>(R.id.layoutDangTin).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(activity, DangTinRaoVatActivity::class.java)
                startActivity(intent)
            }

        })
        requireView().findViewById<LinearLayout>(R.id.layoutSearch).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(activity, SearchActivity::class.java)
                startActivity(intent)
            }

        })
        requireView().findViewById<RoundedImageView>(R.id.imvAvatar).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The avatar routes by login state: with no stored user it opens login, otherwise
                // the member screen.
                if (MyAppication.instance?.userLogin == null){
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                }else {
                    val intent = Intent(activity, MemberActivity::class.java)
                    startActivity(intent)
                }
            }

        })
        requireView().findViewById<ImageView>(R.id.imvMoreSale).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (activity as MainActivity).changeSale()
            }
        })
        requireView().findViewById<ImageView>(R.id.imvMoreRent).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (activity as MainActivity).changeRent()
            }

        })

        // The city strip scrolls horizontally and has nested scrolling turned off, so it does not
        // pass nested scroll events to its parent.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewCities).layoutManager = LinearLayoutManager(activity as BaseActivity, LinearLayoutManager.HORIZONTAL, false)
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.mRecyclerViewCities), false)
        val citiesListener = object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(activity, TinTheoTinhThanhActivity::class.java)
                // The position indexes lsCities directly, so it must fall inside the list as it is
                // at click time. The city's name2 and id2 are sent with type "1", and every other
                // filter is an empty string.
                intent.putExtra(TinTheoTinhThanhActivity.CITY_NAME_TAG, lsCities[position].name2)
                intent.putExtra(TinTheoTinhThanhActivity.TYPE_ID_TAG, "1")
                intent.putExtra(TinTheoTinhThanhActivity.CATE_ID_TAG, "")
                intent.putExtra(TinTheoTinhThanhActivity.CITY_ID_TAG, lsCities[position].id2.toString())
                intent.putExtra(TinTheoTinhThanhActivity.DISTRICT_ID_TAG, "")
                intent.putExtra(TinTheoTinhThanhActivity.STREET_ID_TAG, "")
                intent.putExtra(TinTheoTinhThanhActivity.PROJECT_ID_TAG, "")
                intent.putExtra(TinTheoTinhThanhActivity.PRICE_ID_TAG, "")
                intent.putExtra(TinTheoTinhThanhActivity.AREA_ID_TAG, "")
                intent.putExtra(TinTheoTinhThanhActivity.KEYWORD_TAG, "")
                intent.putExtra(TinTheoTinhThanhActivity.DIRECTION_TAG, "")
                startActivity(intent)
            }

        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewCities).adapter = HomeCitiesAdapter(activity as BaseActivity, lsCities, citiesListener)

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSVip).layoutManager = LinearLayoutManager(activity as BaseActivity)
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSVip), false)
        val vipListener = object : CustomHomeAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(activity as BaseActivity, DetailHomeActivity::class.java)
                // The id is cast to Serializable so the Serializable overload of putExtra is
                // chosen for a nullable value.
                intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsVips[position].id as Serializable?)
                startActivity(intent)
            }

            override fun clickLuuTin(position: Int) {
                val apiService = ApiClient.getApiService(activity as BaseActivity)
                val token = MyAppication.instance?.userLogin?.token
                val articleId = lsVips[position].id
                // This call needs a logged-in user and an article with an id; if the token or the
                // id is null, the !! throws before any request is made. A successful reply is
                // handled in the update-wishlist branch of getResponse.
                makeApiRequest(apiService.luuTinRaoVat(token!!, articleId!!, "add"), true)

            }

        }

        // The SVip list is vertical, unlike the horizontal sale and rent strips.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSVip).adapter = SVipAdapter(activity as BaseActivity, lsVips, vipListener)

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSale).layoutManager = LinearLayoutManager(activity as BaseActivity, LinearLayoutManager.HORIZONTAL, false)
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSale), false)
        val saleListener = object : CustomHomeAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(activity as BaseActivity, DetailHomeActivity::class.java)
                intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsSells[position].id as Serializable?)
                startActivity(intent)
            }

            override fun clickLuuTin(position: Int) {
                val apiService = ApiClient.getApiService(activity as BaseActivity)
                val token = MyAppication.instance?.userLogin?.token
                val articleId = lsSells[position].id
                makeApiRequest(apiService.luuTinRaoVat(token!!, articleId!!, "add"), true)

            }

        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSale).adapter = HomeSaleAdapter(activity as BaseActivity, lsSells, saleListener)

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewRent).layoutManager = LinearLayoutManager(activity as BaseActivity, LinearLayoutManager.HORIZONTAL, false)
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.mRecyclerViewRent), false)
        val rentListener = object : CustomHomeAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(activity as BaseActivity, DetailHomeActivity::class.java)
                intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsRents[position].id as Serializable?)
                startActivity(intent)
            }

            override fun clickLuuTin(position: Int) {
                val apiService = ApiClient.getApiService(activity as BaseActivity)
                val token = MyAppication.instance?.userLogin?.token
                val articleId = lsRents[position].id
                makeApiRequest(apiService.luuTinRaoVat(token!!, articleId!!, "add"), true)

            }

        }
        // Rent reuses HomeSaleAdapter, and doOnNextWishList depends on this when it casts the rent
        // adapter to HomeSaleAdapter.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewRent).adapter = HomeSaleAdapter(activity as BaseActivity, lsRents, rentListener)

        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).layoutManager = LinearLayoutManager(activity as BaseActivity)
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews), false)
        val newsListener = object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(activity as BaseActivity, DetailNewsActivity::class.java)
                intent.putExtra(DetailNewsActivity.DETAIL_NEW_TAG, lsNews[position].id as Serializable?)
                startActivity(intent)
            }

        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter = HomeNewsAdapter(activity as BaseActivity, lsNews, newsListener)

        val apiService = ApiClient.getApiService(activity as BaseActivity)
        // This is the first home load. The retry button and pull-to-refresh repeat the same call,
        // and all three land in the final else branch of getResponse.
        makeApiRequest(apiService.home(), true)

        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val apiService = ApiClient.getApiService(activity as BaseActivity)
                makeApiRequest(apiService.home(), true)
            }

        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            // Lists are emptied and their adapters notified before the request, so the sections
            // clear while it loads.
            override fun onRefresh() {
                lsCities.clear()
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewCities).adapter?.notifyDataSetChanged()
                lsVips.clear()
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSVip).adapter?.notifyDataSetChanged()
                lsSells.clear()
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSale).adapter?.notifyDataSetChanged()
                lsRents.clear()
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewRent).adapter?.notifyDataSetChanged()
                lsNews.clear()
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
                val apiService = ApiClient.getApiService(activity as BaseActivity)
                makeApiRequest(apiService.home(), true)
            }

        })


        // Login events arrive on the main thread because of observeOn. An error from the stream is
        // turned into doOnNext(null), which resets the avatar to the default icon.
        disposables.add(LoginEventsBus.getInstance().loginEventObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<UserLogin>{
            override fun accept(t: UserLogin?) {
                doOnNext(t)
            }

        }, object : Consumer<Throwable>{
            override fun accept(t: Throwable?) {
                doOnNext(null)
            }

        }))

        // Saved-list events come from getResponse's get-wishlist branch, among any other posters.
        // An error is treated the same as an empty list, which clears every saved mark.
        disposables.add(WishListEventsBus.getInstance().wishlistEventObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<List<DSTinRao>>{
            override fun accept(t: List<DSTinRao>?) {
                doOnNextWishList(t)
            }

        }, object : Consumer<Throwable>{
            override fun accept(t: Throwable?) {
                doOnNextWishList(null)
            }

        }))
    }


    /**
     * Skips all work when the fragment has no activity or, from API 17 on, when the activity is
     * already destroyed. On older devices only the null check applies.
     */
    private fun doOnNextWishList(wishlist: List<DSTinRao>?) {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity!!.isDestroyed)
                    return
            }
            // A null or empty list sends an empty id list to all three adapters, clearing any
            // marks they showed before.
            if (wishlist == null || wishlist.isEmpty()) {
                (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSVip).adapter as SVipAdapter).addListWish(ArrayList())
                (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSale).adapter as HomeSaleAdapter).addListWish(ArrayList())
                (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewRent).adapter as HomeSaleAdapter).addListWish(ArrayList())
            }else{
                // Only the ids are passed on. For example, saved entries with ids 5 and 9 become
                // [5, 9] for the SVip, sale and rent adapters alike.
                val ids = wishlist.map { it.id } as ArrayList<Int>
                (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSVip).adapter as SVipAdapter).addListWish(ids)
                (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSale).adapter as HomeSaleAdapter).addListWish(ids)
                (requireView().findViewById<RecyclerView>(R.id.mRecyclerViewRent).adapter as HomeSaleAdapter).addListWish(ids)
            }
        }

    }

    /**
     * Loads the user's avatar url into the header image, falling back to the ic_user drawable when
     * the user is null or has no avatar. It uses the same activity and destroyed guards as
     * doOnNextWishList.
     */
    fun doOnNext(userLogin: UserLogin?){
        Utils.Log("User login: "+userLogin)
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity!!.isDestroyed)
                    return
            }
            if (userLogin != null) {
                if (!userLogin.avatar.isNullOrEmpty()) {
                    Glide.with(activity as BaseActivity).load(userLogin.avatar).into(requireView().findViewById<RoundedImageView>(R.id.imvAvatar))
                }else{
                    Glide.with(activity as BaseActivity).load(R.drawable.ic_user).into(requireView().findViewById<RoundedImageView>(R.id.imvAvatar))
                }
            }else
                Glide.with(activity as BaseActivity).load(R.drawable.ic_user).into(requireView().findViewById<RoundedImageView>(R.id.imvAvatar))
        }

    }

    /**
     * The refresh spinner turns on for every request, but the section headers are hidden only for
     * home requests. Saving an article and refetching the saved list therefore do not blank the
     * home screen.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        // The spinner is shown here and hidden again in getResponse or getError.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
        if (!url.contains("update-wishlist") && !url.contains("api/account/get-wishlist")) {
            requireView().findViewById<TextView>(R.id.tvXemThem).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.tvSale).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.tvRent).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutTinTuc).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewSale).visibility = View.GONE
        }

    }

    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        // A save reply shows its msg in a dialog. Only status 0 goes on to refetch the saved list,
        // so the marks are refreshed only after a reported success.
        if (url.contains("update-wishlist")){
            // The reply is parsed twice and read with getInt and getString, so a missing status or
            // msg key throws JSONException out of this method.
            val status = JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")
            val dialogFragment = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "")
            dialogFragment.show(childFragmentManager, "dialog")
            if (status == 0){
                val apiService = ApiClient.getApiService(activity as BaseActivity)
                val token = MyAppication.instance?.userLogin?.token
                // Requests the saved list with arguments 1 and 100 and false as the second
                // makeApiRequest argument, unlike the home and save calls, which pass true.
                makeApiRequest(apiService.getDSTinDaLuu(token!!, 1, 100), false)
            }
        }else if (url.contains("api/account/get-wishlist")){
            try {
                // Any parse failure, like an empty or null data field, posts an empty list, so the
                // adapters clear their marks rather than keeping stale ones.
                val response = Gson().fromJson(data, DSTinRaoResult::class.java)
                Utils.Log("wish list: "+response)
                if (response.data.isNullOrEmpty()){
                    WishListEventsBus.getInstance().postWishListAction(ArrayList())
                }else{
                    WishListEventsBus.getInstance().postWishListAction(response.data!!)
                }
            }catch (e : Exception){
                WishListEventsBus.getInstance().postWishListAction(ArrayList())
            }
        }else{
            // The home payload replaces the lists, so a reload from retry or a recreated view
            // never shows a section's items twice.
            try {
                // If parsing fails, or a list in the model is null so that addAll throws, the
                // lists cleared before the failure stay empty while the later ones keep their old
                // items.
                val model = Gson().fromJson(data, HomeModel::class.java)
                lsCities.clear()
                lsCities.addAll(model.cities)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewCities).adapter?.notifyDataSetChanged()
                lsVips.clear()
                lsVips.addAll(model.svips)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSVip).adapter?.notifyDataSetChanged()
                lsSells.clear()
                lsSells.addAll(model.sells)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewSale).adapter?.notifyDataSetChanged()
                lsRents.clear()
                lsRents.addAll(model.rents)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewRent).adapter?.notifyDataSetChanged()
                lsNews.clear()
                lsNews.addAll(model.news)
                requireView().findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
            }catch (e : Exception){
                Utils.Log("home ex: "+e.message)
            }
            // This runs whether or not parsing succeeded, so even a malformed payload hides the
            // error layout and brings back the headers that startRequest hid.
            requireView().findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
            // The divider shows only when the SVip section has items. For example, with zero svips
            // it stays hidden while the sale and rent headers show.
            requireView().findViewById<View>(R.id.viewSale).visibility = if (lsVips.isEmpty()) View.GONE else View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.tvSale).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.tvRent).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutTinTuc).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvXemThem).visibility = View.VISIBLE
        }
    }

    /**
     * A failed save shows its message in a dialog and leaves the screen as it is. Any other
     * failure, including a failed saved-list fetch, shows the full error layout with its message,
     * and the retry button reloads home.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        if (!url.contains("update-wishlist")) {
            requireView().findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvErrorMessage).text = errorMessage
        }else{
            val dialogFragment = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), errorMessage, getString(R.string.title_close), "")
            dialogFragment.show(childFragmentManager, "dialog")
        }
    }
    companion object{
        /**
         * Takes no arguments; the fragment builds all its state from the network once its view is
         * created.
         */
        fun newInstance() : HomeFragment{
            return HomeFragment()
        }
    }
}
