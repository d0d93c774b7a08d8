/*
 * Shows a paged list of news articles for one category, whose id and title come from the launching
 * intent's extras. initUI wires the avatar, back button, adapter, bottom-scroll paging,
 * pull-to-refresh and retry, then asks for page 1. getArticleList sends the request through
 * BaseActivity's makeApiRequest, and the startRequest, getResponse and getError callbacks drive
 * the spinner, loading footer, error and empty views. lsNews is shared with the adapter and grows
 * page by page, while isLoadmore and pagenumber decide when the next page may be requested.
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
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.CategoryNewsAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.OnVerticalScrollListener
import com.ralmeno.khonhadat.model.NewsCategory
import com.ralmeno.khonhadat.model.NewsCategoryTotalList
import com.ralmeno.khonhadat.network.ApiClient

import java.io.Serializable
import java.util.ArrayList

class NewsCategoryActivity : BaseActivity() {
    /**
     * The same list object the adapter displays, so every change must be followed by
     * notifyDataSetChanged.
     */
    val lsNews: ArrayList<NewsCategory> = arrayListOf()
    /**
     * A negative id makes getArticleList send an empty category string instead of the number.
     */
    var cateId = 0
    //pagination
    val pagesize = 10
    /**
     * Starts at 1, is raised by one before each next-page request and is reset to 1 by
     * pull-to-refresh.
     */
    var pagenumber = 1
    /**
     * Set true only by getResponse when the server total exceeds the rows held: with totalCount
     * 25, after two pages lsNews has 20 rows so it is true, and after the third it has 25 so
     * paging stops.
     */
    var isLoadmore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_category)
        initUI()
    }

    /**
     * Only reloads the avatar image, for example after returning from login; the view's visibility
     * is set only in initUI.
     */
    override fun onResume() {
        super.onResume()
        if (MyAppication.getInstance()!=null && MyAppication.getInstance()?.userLogin != null
            && !MyAppication.getInstance()?.userLogin?.avatar.isNullOrEmpty()) {
            Glide.with(this).load(MyAppication.getInstance()?.userLogin?.avatar).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        } else{
            Glide.with(this).load(R.drawable.ic_user).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        }
    }

    private fun initUI() {
        if (MyAppication.getInstance()!=null && MyAppication.getInstance()?.userLogin != null && !MyAppication.getInstance()?.userLogin?.avatar.isNullOrEmpty()) {
            findViewById<RoundedImageView>(R.id.imvAvatar).visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.getInstance()?.userLogin?.avatar).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        } else{
            findViewById<RoundedImageView>(R.id.imvAvatar).visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        }
        // Opens login when no user is stored, otherwise the member screen.
        findViewById<RoundedImageView>(R.id.imvAvatar).setOnClickListener{
            if(MyAppication.getInstance()?.userLogin==null){
                val intent = Intent(this@NewsCategoryActivity, LoginActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this@NewsCategoryActivity, MemberActivity::class.java)
                startActivity(intent)
            }
        }
        // The launcher must put extras on the intent, or the !! throws; if extras exist without
        // this key, getInt gives 0.
        cateId = intent?.extras?.getInt(CATEGORY_NEWS_ID_TAG)!!
        findViewById<TextView>(R.id.tvTitle).text = intent?.extras?.getString(CATEGORY_NEWS_NAME_TAG)
        findViewById<ImageView>(R.id.imvBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.mRecyclerViewNews).layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.mRecyclerViewNews), false)

        findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter = CategoryNewsAdapter(this, lsNews, object : CustomAdapterListener {

            override fun clickItem(position: Int) {
                val intent = Intent(this@NewsCategoryActivity, DetailNewsActivity::class.java)
                // The detail screen receives only the article id, under its DETAIL_NEW_TAG key.
                intent.putExtra(DetailNewsActivity.DETAIL_NEW_TAG, lsNews[position].id as Serializable)
                startActivity(intent)
            }

        })
        findViewById<RecyclerView>(R.id.mRecyclerViewNews).addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : " + isLoadmore)
                if (isLoadmore) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    pagenumber += 1
                    // The footer stays visible until getResponse or getError hides it.
                    findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.VISIBLE
                    getArticleList(false)
                }
            }
        })
        // The list is cleared before the request so that page 1 replaces the old rows instead of
        // being appended to them.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
            pagenumber = 1
            isLoadmore = false
            lsNews.clear()
            findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
            getArticleList(true)
        }

        // Retry keeps pagenumber and lsNews, so after a failed next page it asks for that same
        // page again.
        findViewById<Button>(R.id.btnRetry).setOnClickListener{
            getArticleList(true)
        }

        getArticleList(true)
    }

    /**
     * showLoading is passed on to makeApiRequest: paging passes false, while the first load,
     * refresh and retry pass true.
     */
    private fun getArticleList(showLoading: Boolean) {
        if(cateId < 0){
            makeApiRequest(ApiClient.getApiService(this).getArticleList("", pagenumber, pagesize), showLoading)

        } else {
            makeApiRequest(ApiClient.getApiService(this).getArticleList(cateId.toString(), pagenumber, pagesize), showLoading)

        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // Shows the pull-to-refresh spinner for every request, including next-page ones.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
        findViewById<TextView>(R.id.tvNoDta).visibility = View.GONE

    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        try {
            val lsData = Gson().fromJson(data, NewsCategoryTotalList::class.java)
            // A page with no news field leaves the list as it was.
            if(lsData.news!=null) lsNews.addAll(lsData.news)
            findViewById<RecyclerView>(R.id.mRecyclerViewNews).adapter?.notifyDataSetChanged()
            // A missing totalCount makes the !! throw into the catch, so isLoadmore stays false
            // and paging stops.
            isLoadmore = lsData?.totalCount!! > lsNews.size
        } catch (e: Exception) {
            Utils.Log("project fragment ex: "+e.message)
        }

        // Checked after the try, so a parse failure on an empty list still shows the no-data text.
        if(lsNews.isEmpty()){
            findViewById<TextView>(R.id.tvNoDta).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoDta).visibility = View.GONE
        }

    }

    /**
     * isLoadmore stays false here, so scrolling cannot request more pages until a later request
     * succeeds.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvErrorMessage).text = errorMessage
        // A 500 replaces the server's message with the app's own load-error text.
        if(code == 500){
            findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.title_load_data_error)
        }
        findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        findViewById<TextView>(R.id.tvNoDta).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    }

    /**
     * Intent extra keys that initUI reads for the category id and title.
     */
    companion object {
        val CATEGORY_NEWS_ID_TAG = "cateidtag"
        val CATEGORY_NEWS_NAME_TAG = "catenametag"
    }
}
