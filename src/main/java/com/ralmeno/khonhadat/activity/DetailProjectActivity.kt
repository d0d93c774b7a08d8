/*
 * Shows one property project's details, fetched by the URL string passed in the launching intent.
 * initUI wires the avatar, the four section tabs, the image pager, the collapsing toolbar and the
 * related-listings list, then starts the request. The base activity reports back through
 * startRequest, getError and getResponse. getResponse parses the JSON into projectDetail, refills
 * the two lists that the adapters share, fills the text views and loads the overview into the
 * WebView. Tapping a tab renders that section's HTML through loadHtmlData, using whatever
 * projectDetail holds at that moment.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.webkit.WebChromeClient
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ImagePagerAdapter
import com.ralmeno.khonhadat.adapter.RaoVatAdapter
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.Project
import com.ralmeno.khonhadat.model.RaoVat
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_detail_project.*
import java.nio.charset.Charset

class DetailProjectActivity : BaseActivity() {

    /**
     * Stays null until the first response parses, so tab taps before then render an empty section.
     */
    var projectDetail: Project? = null
    var projectUrl: String = ""
    /**
     * The same list instance is given to ImagePagerAdapter, so getResponse clears and refills it
     * in place and then notifies the adapter, rather than replacing it.
     */
    var listImages: ArrayList<String> = ArrayList()
    /**
     * Shared the same way with RaoVatAdapter, which is why it is a val that is only ever cleared
     * and refilled.
     */
    val lsRaovats: ArrayList<RaoVat> = ArrayList()


    companion object {
        // Intent extra key whose String value is the project URL passed to getProjectDetail.
        val PROJECT_DETAIL_TAG = "prj_detail"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_project)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        initUI()
    }

    override fun onResume() {
        super.onResume()
        // Reloads only the image, for example after returning from login; visibility stays as
        // initUI set it.
        if (MyAppication.instance?.userLogin == null || MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        } else {
            Glide.with(this).load(MyAppication.instance?.userLogin?.avatar)
                    .into(imvAvatar)
        }
    }

    private fun initUI() {

        // With no logged-in user or no avatar URL, the avatar is hidden and the placeholder
        // drawable is loaded.
        if (MyAppication.instance?.userLogin == null || MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        } else {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.instance?.userLogin?.avatar)
                    .into(imvAvatar)
        }

        // The login state is checked at tap time, so the same button opens LoginActivity or
        // MemberActivity.
        imvAvatar.setOnClickListener {
            if (MyAppication.instance?.userLogin == null) {
                val intent = Intent(this@DetailProjectActivity, LoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@DetailProjectActivity, MemberActivity::class.java)
                startActivity(intent)
            }

        }

        // This extra is required: the non-null assertion throws when it is absent.
        projectUrl = intent?.extras?.getString(PROJECT_DETAIL_TAG)!!

        // JavaScript is enabled so that scripts in the section HTML can run inside the template.
        wvContent.webChromeClient = WebChromeClient()
        wvContent.settings.javaScriptEnabled = true

        // All four tab handlers follow one pattern: colour their own label and underline, reset
        // the other three to the default colours, then render their own section or an empty
        // string.
        tvTongQuanFillter.setOnClickListener {
            tvTongQuanFillter.setTextColor(resources.getColor(R.color.home_active_color))
            tvViTriFillter.setTextColor(resources.getColor(R.color.text_color))
            tvTKMatBangFillter.setTextColor(resources.getColor(R.color.text_color))
            tvTienDoFillter.setTextColor(resources.getColor(R.color.text_color))
            viewTongQuan.setBackgroundResource(R.color.home_active_color)
            viewViTri.setBackgroundResource(android.R.color.transparent)
            viewTKMatBang.setBackgroundResource(android.R.color.transparent)
            viewTienDo.setBackgroundResource(android.R.color.transparent)

            if (projectDetail?.overview != null) {
                loadHtmlData(projectDetail?.overview!!)
            } else {
                loadHtmlData("")
            }

        }
        tvViTriFillter.setOnClickListener {
            tvViTriFillter.setTextColor(resources.getColor(R.color.home_active_color))
            tvTongQuanFillter.setTextColor(resources.getColor(R.color.text_color))
            tvTKMatBangFillter.setTextColor(resources.getColor(R.color.text_color))
            tvTienDoFillter.setTextColor(resources.getColor(R.color.text_color))
            viewViTri.setBackgroundResource(R.color.home_active_color)
            viewTongQuan.setBackgroundResource(android.R.color.transparent)
            viewTKMatBang.setBackgroundResource(android.R.color.transparent)
            viewTienDo.setBackgroundResource(android.R.color.transparent)

            if (projectDetail?.location != null) {
                loadHtmlData(projectDetail?.location!!)
            } else {
                loadHtmlData("")
            }

        }
        tvTKMatBangFillter.setOnClickListener {
            tvTongQuanFillter.setTextColor(resources.getColor(R.color.text_color))
            tvViTriFillter.setTextColor(resources.getColor(R.color.text_color))
            tvTKMatBangFillter.setTextColor(resources.getColor(R.color.home_active_color))
            tvTienDoFillter.setTextColor(resources.getColor(R.color.text_color))
            viewTongQuan.setBackgroundResource(android.R.color.transparent)
            viewViTri.setBackgroundResource(android.R.color.transparent)
            viewTKMatBang.setBackgroundResource(R.color.home_active_color)
            viewTienDo.setBackgroundResource(android.R.color.transparent)

            if (projectDetail?.design != null) {
                loadHtmlData(projectDetail?.design!!)
            } else {
                loadHtmlData("")
            }

        }
        tvTienDoFillter.setOnClickListener {
            tvTongQuanFillter.setTextColor(resources.getColor(R.color.text_color))
            tvViTriFillter.setTextColor(resources.getColor(R.color.text_color))
            tvTKMatBangFillter.setTextColor(resources.getColor(R.color.text_color))
            tvTienDoFillter.setTextColor(resources.getColor(R.color.home_active_color))
            viewTongQuan.setBackgroundResource(android.R.color.transparent)
            viewViTri.setBackgroundResource(android.R.color.transparent)
            viewTKMatBang.setBackgroundResource(android.R.color.transparent)
            viewTienDo.setBackgroundResource(R.color.home_active_color)

            if (projectDetail?.progress != null) {
                loadHtmlData(projectDetail?.progress!!)
            } else {
                loadHtmlData("")
            }

        }

        // The pager height is two thirds of the screen width, for example 1080 px wide gives 720.
        val params = vpImages.layoutParams
        params.height = resources.displayMetrics.widthPixels * 2 / 3
        vpImages.adapter = ImagePagerAdapter(this, listImages)

        // actionBarHeight stays 0 if the theme does not resolve actionBarSize.
        val tv = TypedValue()
        var actionBarHeight = 0
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
        // collapse offset past which the second title is shown
        val heightTrigger = resources.displayMetrics.widthPixels * 150f / 222f - actionBarHeight
        // verticalOffset is 0 when the bar is expanded and grows more negative as it collapses.
        // With a width of 1080 and a bar of 168, the trigger is about 729.7 − 168 = 561.7, so
        // tvName2 appears from an offset of −562.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

            if (Math.abs(verticalOffset) > heightTrigger) {
                tvName2.visibility = View.VISIBLE
            } else {
                tvName2.visibility = View.GONE
            }
        })

        mRecyclerViewNews.layoutManager = LinearLayoutManager(this)
        // Nested scrolling is turned off so this list scrolls with its parent instead of on its
        // own.
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewNews, false)
        // The tapped row's id is read from lsRaovats, which therefore must match the adapter's
        // rows position by position.
        mRecyclerViewNews.adapter = RaoVatAdapter(this, lsRaovats, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                val intent = Intent(this@DetailProjectActivity, DetailHomeActivity::class.java)
                intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsRaovats[position].id)
                startActivity(intent)
            }
        })

        // The same request is repeated by the retry button and by swipe-to-refresh, and the result
        // is always handled in getResponse.
        makeApiRequest(ApiClient.getApiService(this).getProjectDetail(projectUrl), true)

        btnRetry.setOnClickListener {
            makeApiRequest(ApiClient.getApiService(this@DetailProjectActivity).getProjectDetail(projectUrl), true)
        }

        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {
                makeApiRequest(ApiClient.getApiService(this@DetailProjectActivity).getProjectDetail(projectUrl), true)
            }
        })
    }


    /**
     * Reads a whole asset file into a string using the default charset; use closes the stream even
     * if reading throws.
     */
    fun AssetManager.fileAsString(subdirectory: String, filename: String): String = open("$subdirectory/$filename").use {
        String(it.readBytes(), Charset.defaultCharset())
    }

    /**
     * Loads the bundled template, puts the section HTML in place of the content_news marker, and
     * turns src attributes that start with "/" into absolute URLs on the site host, so that
     * relative images load under the empty base URL.
     */
    fun loadHtmlData(content: String) {
        var data = assets?.fileAsString("html", "detailNews.html")
        data = data?.replace("content_news", content)
        data = data?.replace("src=\"/", "src=\"https://listings.example/")
        wvContent.loadDataWithBaseURL("", data!!, "text/html", "utf-8", "")
    }

    /**
     * Shows the refresh spinner for the request before the response or the error arrives.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
    }

    /**
     * Shows the error panel with the message; the data shown earlier is left as it was.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * Hides the error panel and stops the spinner before parsing, so both happen even when parsing
     * fails.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
        try {
            // Any exception here is caught below and ignored, which can leave the lists and views
            // partly updated.
            projectDetail = Gson().fromJson(data, Project::class.java)
            // Clearing before addAll makes a refresh replace the related listings instead of
            // appending to them.
            lsRaovats.clear()
            if (projectDetail?.raovats != null) {
                lsRaovats.addAll(projectDetail?.raovats!!)
            }
            mRecyclerViewNews.adapter?.notifyDataSetChanged()

            listImages.clear()
            if (projectDetail?.image != null) {
                listImages.addAll(projectDetail?.image!!)
            }
            vpImages.adapter?.notifyDataSetChanged()
            // Reattached after the notify so that the indicator counts the new pages.
            pageIndicator.setViewPager(vpImages)
            // The indicator is hidden for zero or one image, since there is nothing to page
            // through.
            if (listImages.size < 2) {
                layoutPageIndicator.visibility = View.GONE
            } else {
                layoutPageIndicator.visibility = View.VISIBLE
            }

            tvName.text = projectDetail?.name
            tvName2.text = projectDetail?.name

            // Empty fields are skipped, so these views keep their earlier text, whether the layout
            // default or a previous response's value.
            if (!projectDetail?.price.isNullOrEmpty()) {
                tvPrice.text = projectDetail?.price
            }

            if (!projectDetail?.address.isNullOrEmpty()) {
                tvDiaChi.text = Html.fromHtml(projectDetail?.address.toString())
            }

            if (!projectDetail?.categoryName.isNullOrEmpty()) {
                tvLoaiNhaDat.text = Html.fromHtml(getString(R.string.title_loai) + ": " + "<b>${projectDetail?.categoryName}</b>")
            }

            if (!projectDetail?.totalArea.isNullOrEmpty()) {
                tvTongDienTich.text = Html.fromHtml(getString(R.string.title_tong_dien_tich)
                        + ": " + "<b>${projectDetail?.totalArea}</b>")
            }

            if (!projectDetail?.area.isNullOrEmpty()) {
                tvDienTichXayDung.text = Html.fromHtml(getString(R.string.title_dien_tich_xay_dung)
                        + ": " + "<b>${projectDetail?.area}</b>")
            }

            // The investor row is always filled, falling back to the "unknown" string resource
            // when the value is empty.
            if (!projectDetail?.investor.isNullOrEmpty()) {
                tvChuDauTu.text = Html.fromHtml(getString(R.string.title_chu_dau_tu)
                        + ": " + "<b>${projectDetail?.investor}</b>")
            } else {
                tvChuDauTu.text = Html.fromHtml(getString(R.string.title_chu_dau_tu)
                        + ": " + "<b>${getString(R.string.title_ko_xacdinh)}</b>")
            }


            // Only the overview is rendered automatically, and the tab highlighting is left as it
            // was last set.
            if (projectDetail?.overview != null) {
                loadHtmlData(projectDetail?.overview!!)
            }

        } catch (ex: Exception) {

        }
    }
}
