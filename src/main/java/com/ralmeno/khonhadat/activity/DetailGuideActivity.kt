/*
 * Shows one guide or news item as HTML in a WebView, with a title bar and an avatar button that
 * opens login or the member screen. initUI reads the title and HTML body from the launching
 * intent's extras and passes the body through loadHtmlData. That method fills the bundled HTML
 * template and loads the result. The request callbacks inherited from BaseActivity drive the
 * refresh spinner and the error layout. A successful response is rendered through the same
 * loadHtmlData path.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils

import java.nio.charset.Charset

class DetailGuideActivity : BaseActivity() {
    companion object {
        /**
         * Despite the key name, the extra under this key carries the HTML body itself, which
         * initUI hands to loadHtmlData.
         */
        val DETAIL_NEW_TAG = "news_id"
        val DETAIL_TITLE_TAG = "title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_guide)
        initUI()
    }

    override fun onResume() {
        super.onResume()
        val avt = MyAppication.Instance?.userLogin?.avatar
        // The avatar is reloaded on every resume so a login change shows up, but its visibility
        // stays as initUI set it.
        if(avt.isNullOrEmpty() == false) {
            Glide.with(this).load(avt).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        }else {
            Glide.with(this).load(R.drawable.ic_user).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        }

    }

    private fun initUI() {
        findViewById<ImageView>(R.id.imvBack).setOnClickListener { v -> onBackPressed() }
        // Pull-to-refresh is disabled, so the spinner only appears when startRequest turns it on
        // and getError or getResponse turns it off.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setEnabled(false)

        val avt = MyAppication.Instance?.userLogin?.avatar
        if(avt.isNullOrEmpty() == false) {
            findViewById<RoundedImageView>(R.id.imvAvatar).visibility = View.VISIBLE
            Glide.with(this).load(avt).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        }else {
            findViewById<RoundedImageView>(R.id.imvAvatar).visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        }

        findViewById<RoundedImageView>(R.id.imvAvatar).setOnClickListener {
            // The login state is checked at click time, not at setup, so the target screen follows
            // the current session.
            if(MyAppication.Instance?.userLogin == null) {
                val inst = Intent(this, LoginActivity::class.java)
                startActivity(inst)
            }else {
                val inst = Intent(this, MemberActivity::class.java)
                startActivity(inst)
            }

        }

        findViewById<WebView>(R.id.wvContent).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.wvContent).settings.javaScriptEnabled = true

        // With no extras nothing is loaded. A missing title extra leaves the title empty, and a
        // missing body skips loadHtmlData.
        intent?.extras?.let {
            findViewById<TextView>(R.id.tvTitle).text = it.getString(DETAIL_TITLE_TAG)
            val body = it.getString(DETAIL_NEW_TAG)
            body?.let {

                loadHtmlData(it)

            }
        }
    }

    /**
     * The spinner turned on here is cleared by getError or getResponse.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(true)
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvErrorMessage).text = errorMessage
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(false)
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)

        findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setRefreshing(false)
        // The error layout is hidden before rendering, so a failure here is only logged and the
        // page keeps its previous content.
        try {
            loadHtmlData(data)
        }catch(ex: Exception) {
            Utils.Log("news ex:" + ex.message)
        }

    }

    // Fills the HTML template with the content and makes root-relative image paths absolute
    fun loadHtmlData(content: String) {
        val html = assets?.fileAsString("html", "detailNews.html")
        // Every "content_news" placeholder is replaced, and every src="/..." becomes an absolute
        // address on the fixed host, e.g. src="/img/a.png" gets the host prefixed.
        val modified = html?.replace("content_news", content)?.replace("src=\"/", "src=\"https://listings.example/")
        // If the asset manager or the template read yields null, the !! throws here.
        findViewById<WebView>(R.id.wvContent).loadDataWithBaseURL("", modified!!, "text/html", "utf-8", "")
    }

    // Reads an asset file as text in the default charset
    fun AssetManager.fileAsString(subdirectory: String, filename: String)
            = open("$subdirectory/$filename").use {
        String(it.readBytes(), Charset.defaultCharset())
    }

}
