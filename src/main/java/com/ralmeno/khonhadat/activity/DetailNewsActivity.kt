/*
 * Shows one news article whose id comes from the launching intent. It requests the article detail
 * through BaseActivity's makeApiRequest, and the startRequest, getError and getResponse overrides
 * update the refresh spinner, the error layout and the content. The article body is placed into an
 * HTML template from assets and rendered in a WebView. Related articles from the response fill
 * lsNews, the list the recycler adapter shows; tapping one opens another instance of this same
 * screen. The avatar follows the logged-in user.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.CategoryNewsAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.NewsCategory
import com.ralmeno.khonhadat.model.NewsDetail
import com.ralmeno.khonhadat.network.ApiClient

import kotlinx.android.synthetic.main.activity_detail_news.*

import java.nio.charset.Charset
import java.text.SimpleDateFormat

class DetailNewsActivity : BaseActivity() {
    companion object {
        val DETAIL_NEW_TAG = "news_id"
    }

    /**
     * This same list instance is handed to CategoryNewsAdapter, so getResponse clears and refills
     * it in place and then notifies the adapter.
     */
    val lsNews = arrayListOf<NewsCategory>()

    /**
     * Set once in initUI and reused by the initial load, the retry button and swipe-to-refresh, so
     * all three request the same article.
     */
    var newsId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_news)

        initUI()
    }

    /**
     * Reloads the avatar image each time the screen returns to the front, so a userLogin change
     * made on another screen is picked up; unlike initUI, it leaves visibility unchanged.
     */
    override fun onResume() {
        super.onResume()
        if (MyAppication.instance?.userLogin == null || MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        } else {
            Glide.with(this).load(MyAppication.instance?.userLogin?.avatar).into(imvAvatar)
        }
    }

    private fun initUI() {
        if (MyAppication.instance?.userLogin == null || MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            // The placeholder is still loaded into the hidden view, so it is ready if onResume
            // finds a user later.
            imvAvatar.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        } else {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.instance?.userLogin?.avatar).into(imvAvatar)
        }
        imvAvatar.setOnClickListener {
            if (MyAppication.instance?.userLogin == null) {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, MemberActivity::class.java)
                startActivity(intent)
            }
        }
        // Throws if the intent has no extras; if extras exist without this key, getInt yields 0
        // and article 0 is requested.
        newsId = intent?.extras?.getInt(DETAIL_NEW_TAG)!!
        mRecyclerViewNews.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewNews, false)
        mRecyclerViewNews.adapter = CategoryNewsAdapter(
            this, lsNews,
            object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                    val intent = Intent(this@DetailNewsActivity, DetailNewsActivity::class.java)
                    // Starts a new DetailNewsActivity on top of this one with the tapped item's
                    // id, so back returns to the current article.
                    intent.putExtra(DETAIL_NEW_TAG, lsNews[position].id)
                    startActivity(intent)
                }
            }
        )

        wvContent.webViewClient = WebViewClient()
        wvContent.webChromeClient = WebChromeClient()
        wvContent.settings.javaScriptEnabled = true

        imvBack.setOnClickListener {
            onBackPressed()
        }
        //Call Api
        makeApiRequest(ApiClient.getApiService(this).getArticleDetail(newsId), true)
        //Button Retry
        btnRetry.setOnClickListener {
            makeApiRequest(ApiClient.getApiService(this).getArticleDetail(newsId), true)
        }
        // SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener {
            makeApiRequest(ApiClient.getApiService(this).getArticleDetail(newsId), true)
        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
    }

    /**
     * Shows the message over the screen and stops the spinner; content from an earlier successful
     * load stays underneath.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        mSwipeRefreshLayout.isRefreshing = false
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
        try {
            // Any failure here, from malformed JSON or an unparsable createDate, is caught below
            // and only logged, so fields set before the failing step keep their new values and
            // later ones are skipped.
            val newsModel: NewsDetail = Gson().fromJson(data, NewsDetail::class.java)
            newsModel.body?.let {
                loadHtmlData(it)
            }
            tvName.text = newsModel.subject
            if (!newsModel.catName.isNullOrEmpty()) {
                tvTitle.text = newsModel.catName
            }
            if (newsModel.description.isNullOrEmpty()) {
                tvDescription.visibility = View.GONE
            } else {
                tvDescription.visibility = View.VISIBLE
                tvDescription.text = newsModel.description
            }
            // Converts the server form yyyy-MM-ddTHH:mm:ss into dd/MM/yyyy HH:mm, dropping
            // seconds; a null createDate makes parse throw.
            tvTimeUpdate.text =
                getString(R.string.title_cap_nhat) + ": " + SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(
                        newsModel.createDate
                    )
                )
            // A null list keeps the previous related articles, while an empty list clears them.
            newsModel.more?.let {
                lsNews.clear()
                lsNews.addAll(it)
            }
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            Utils.Log("news ex:" + e.message)
        }

    }

    fun loadHtmlData(content: String) {
        // Reads assets/html/detailNews.html; every occurrence of the text content_news is then
        // replaced by the article body.
        val template = assets?.fileAsString("html", "detailNews.html")
        val contentNews = template?.replace("content_news", content)
        // Make root-relative resource paths absolute
        val html = contentNews?.replace("src=\"/", "src=\"https://realty.example/")
        // The empty base URL is why root-relative src paths are rewritten first; they would not
        // resolve otherwise.
        wvContent.loadDataWithBaseURL("", html!!, "text/html", "utf-8", "")

    }

    /**
     * Reads the whole asset into memory and decodes it with the platform default charset; use
     * closes the stream even though the return happens inside the block.
     */
    fun AssetManager.fileAsString(subdirectory: String, filename: String): String {
        open("$subdirectory/$filename").use { stream ->
            return String(stream.readBytes(), Charset.defaultCharset())
        }
    }
}
