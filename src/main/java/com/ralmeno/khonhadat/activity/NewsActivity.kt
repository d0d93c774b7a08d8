/*
 * Shows one news category: a pager of top articles above a sectioned list of article groups, with
 * avatar, search and back controls in the header. initUI reads the category name and id from the
 * launching intent, wires the views and adapters, then issues a single API request for that id.
 * The startRequest, getResponse and getError overrides drive the loading indicator, the no-data
 * text and the error layout. lsTopNews is shared with the pager adapter, and sectionAdapter is
 * filled only when a response is parsed.
 */
package com.ralmeno.khonhadat.activity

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
import com.ralmeno.khonhadat.adapter.NewsPagerAdapter
import com.ralmeno.khonhadat.adapter.NewsSectionAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.News
import com.ralmeno.khonhadat.model.NewsCategory
import com.ralmeno.khonhadat.model.NewsHeaderCategory
import com.ralmeno.khonhadat.network.ApiClient
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import kotlinx.android.synthetic.main.activity_news.*
import java.io.Serializable
import kotlin.math.roundToInt

class NewsActivity : BaseActivity() {

    /**
     * Intent extra keys: callers put the category name as a String and the id as an Int.
     */
    companion object {
        val NEWS_ID_TAG = "newsid"
        val NEWS_NAME_TAG = "newsname"
    }

    var newsId: Int = 0
    /**
     * This exact list instance is handed to NewsPagerAdapter, so getResponse mutates it in place
     * rather than reassigning it.
     */
    var lsTopNews = ArrayList<NewsCategory>()
    private var sectionAdapter: SectionedRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        initUI()
    }

    /**
     * Reloads the avatar each time the screen returns to the foreground so a changed login shows,
     * but it never changes visibility, so a view hidden in initUI stays hidden.
     */
    override fun onResume() {
        super.onResume()
        if (MyAppication.instance?.getUserLogin() != null && !MyAppication.instance?.getUserLogin()?.avatar.isNullOrEmpty()) {
            Glide.with(this)
                .load(MyAppication.instance?.getUserLogin()?.avatar)
                .into(imvAvatar)
        } else {
            Glide.with(this)
                .load(R.drawable.ic_user)
                .into(imvAvatar)
        }
    }

    private fun initUI() {
        // The avatar is visible only for a logged-in user with a non-empty avatar URL; otherwise
        // it is hidden yet still gets the placeholder drawable.
        if (MyAppication.instance?.getUserLogin() != null && !MyAppication.instance?.getUserLogin()?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this)
                .load(MyAppication.instance?.getUserLogin()?.avatar)
                .into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this)
                .load(R.drawable.ic_user)
                .into(imvAvatar)
        }

        // Opens the member screen when a user is logged in, otherwise the login screen.
        imvAvatar.setOnClickListener{
            if (MyAppication.instance?.getUserLogin() != null) {
                val intent = Intent(this@NewsActivity, MemberActivity::class.java)
                startActivity(intent)
            } else{
                val intent = Intent(this@NewsActivity, LoginActivity::class.java)
                startActivity(intent)
            }
        }

        tvTitle.text = intent?.extras?.getString(NEWS_NAME_TAG)
        // The !! throws if the intent has no extras at all, while a missing id key makes
        // Bundle.getInt return 0.
        newsId = intent?.extras?.getInt(NEWS_ID_TAG)!!;

        sectionAdapter = SectionedRecyclerViewAdapter()

        // Swipe gestures are disabled; the layout serves only as a loading spinner toggled by the
        // request callbacks.
        mSwipeRefreshLayout.isEnabled = false
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)

        // 4.0 * (width / 4) is just the screen width, so a 1080 px wide screen gives 1080 plus the
        // pixel value Utils.convertDpIntoPx returns for 30 dp.
        vpTopNews.layoutParams.height =
            (4.0 * ((resources.displayMetrics.widthPixels.toDouble()) / 4) + Utils.convertDpIntoPx(this, 30f)).roundToInt()
        vpTopNews.adapter = NewsPagerAdapter(this,
            lsTopNews,
            object : CustomAdapterListener {
                // position indexes lsTopNews, so the list must already hold the items the pager is
                // displaying.
                override fun clickItem(position: Int) {
                    val intent = Intent(this@NewsActivity, DetailNewsActivity::class.java)
                    intent.putExtra(
                        DetailNewsActivity.DETAIL_NEW_TAG, lsTopNews[position].id as Serializable
                    )
                    startActivity(intent)
                }
            })

        imvSearch.setOnClickListener{
            val intent = Intent(this@NewsActivity, SearchActivity::class.java)
            startActivity(intent)
        }

        imvBack.setOnClickListener{
            onBackPressed()
        }

        // Runs last so every view and adapter the response callbacks touch already exists.
        makeApiRequest(ApiClient.getApiService(this).getArticleCategoryRoot(newsId), true)
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
        tvNoDta.visibility = View.GONE
    }

    /**
     * Any parse failure, including a null topNews hitting the !!, falls to the catch and shows the
     * no-data text.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false

        try {
            val news = Gson().fromJson(data, News::class.java)

            // Appends without clearing, so a second response adds its items after the existing
            // ones.
            lsTopNews?.addAll(news.topNews!!)
            vpTopNews.adapter?.notifyDataSetChanged()
            // The indicator is attached only after the pager has data so it can count the pages.
            pageIndicator.setViewPager(vpTopNews)

            // One NewsSectionAdapter is added per child block, receiving the block's index and
            // contents.
            news.childBlock?.forEachIndexed { index, category ->
                sectionAdapter?.addSection(
                    NewsSectionAdapter(this@NewsActivity,
                        index,
                        category,
                        object : NewsSectionAdapter.NewsSectionListener {
                            // The category id sent on is taken from the first news entry of the
                            // clicked header's group.
                            override fun clickHeader(newsCategory: NewsHeaderCategory) {
                                val intent =
                                    Intent(this@NewsActivity, NewsCategoryActivity::class.java)
                                intent.putExtra(
                                    NewsCategoryActivity.CATEGORY_NEWS_ID_TAG,
                                    newsCategory.news?.get(0)?.catId as Serializable?
                                )
                                intent.putExtra(
                                    NewsCategoryActivity.CATEGORY_NEWS_NAME_TAG,
                                    newsCategory.categoryName
                                )
                                startActivity(intent)
                            }

                            override fun clickItem(news: NewsCategory) {
                                val intent =
                                    Intent(this@NewsActivity, DetailNewsActivity::class.java)
                                intent.putExtra(
                                    DetailNewsActivity.DETAIL_NEW_TAG, news?.id!! as Serializable
                                )
                                startActivity(intent)
                            }
                        })
                )
            }
            // The adapter is attached only after all sections are added, and tvNoDta is hidden on
            // success.
            mRecyclerView.adapter = sectionAdapter;
            tvNoDta.visibility = View.GONE
        } catch (e: Exception) {
            Utils.Log("project fragment ex: " + e.message)
            tvNoDta.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the error layout with the server message, replacing it with a generic string resource
     * when the code is 500, and stops the spinner.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        if (code == 500)
            tvErrorMessage.text = getString(R.string.title_load_data_error)
        tvNoDta.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
    }
}
