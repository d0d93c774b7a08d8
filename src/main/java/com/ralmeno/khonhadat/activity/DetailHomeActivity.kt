/*
 * Shows one real-estate listing. It reads an article id from the launching intent, requests the
 * listing detail, and fills the image pager, attribute rows, HTML description, contact actions and
 * map from the parsed reply. Every network reply arrives in getResponse, which tells replies apart
 * by a URL substring: a wishlist update shows a dialog and, on status 0, reloads the saved list,
 * which is posted to WishListEventsBus; any other reply is treated as the detail payload. The
 * parsed listing is kept in realEstate and read later by the tab, call, mail and messaging click
 * handlers. startRequest, getError and getResponse toggle the refresh spinner and the error layout
 * around each request.
 */
package com.ralmeno.khonhadat.activity

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.rd.PageIndicatorView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ImagePagerAdapter
import com.ralmeno.khonhadat.adapter.SaleAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.WishListEventsBus
import com.ralmeno.khonhadat.model.DSTinRaoResult
import com.ralmeno.khonhadat.model.RealEstate
import com.ralmeno.khonhadat.network.ApiClient
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import org.json.JSONObject

/**
 * Registers itself as the map callback in initUI, so onMapReady arrives separately from, and in no
 * fixed order with, the detail reply.
 */
class DetailHomeActivity : BaseActivity(), OnMapReadyCallback {
    /**
     * Read from the intent extras in initUI and reused by every detail request and by the save
     * action.
     */
    var articleId: Int = 0
    /**
     * Null until a detail reply without a "msg" key is parsed, and replaced on each later
     * successful refresh; click handlers read it at click time.
     */
    var realEstate: RealEstate? = null
    /**
     * The same list instance is handed to ImagePagerAdapter in initUI, so getResponse clears and
     * refills it in place and then notifies the adapter instead of assigning a new list.
     */
    var listImages = arrayListOf<String>()
    /**
     * Assigned only in onMapReady, and only when a non-null map is delivered; getResponse places
     * the listing marker on it.
     */
    private lateinit var mMap: GoogleMap

    companion object{
        /**
         * Extras key under which the caller must put the article id as an Int.
         */
        val ARTICLE_ID_TAG = "art_id"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_home)

        initUI()
    }

    /**
     * Reloads the avatar every time the screen returns, for example after signing in through
     * LoginActivity, and falls back to the bundled user icon when there is no user or the avatar
     * is empty.
     */
    override fun onResume() {
        super.onResume()
        if (MyAppication.getInstance()?.getUserLogin() == null || MyAppication.getInstance()?.getUserLogin()?.avatar.isNullOrEmpty()) {
            Glide.with(this).load(R.drawable.ic_user).into(findViewById(R.id.imvAvatar))
        } else {
            Glide.with(this).load(MyAppication.getInstance()?.getUserLogin()?.avatar).into(findViewById(R.id.imvAvatar))
        }
    }

    private fun initUI() {
        // The avatar view is made visible only for a signed-in user with a non-empty avatar;
        // otherwise it is hidden, although the icon is still loaded into it.
        if (MyAppication.getInstance()?.getUserLogin() != null && !MyAppication.getInstance()?.getUserLogin()?.avatar.isNullOrEmpty()) {
            findViewById<RoundedImageView>(R.id.imvAvatar).visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.getInstance()?.getUserLogin()?.avatar).into(findViewById(R.id.imvAvatar))
        } else {
            findViewById<RoundedImageView>(R.id.imvAvatar).visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(findViewById(R.id.imvAvatar))
        }

        // The `!!` throws if the activity was started with no extras at all; if extras exist but
        // lack the key, getInt yields 0.
        articleId = intent?.extras?.getInt(ARTICLE_ID_TAG)!!

        findViewById<ImageView>(R.id.imvBack).setOnClickListener { onBackPressed() }

        // Login state is checked at click time, so the target follows the current session rather
        // than the state when the screen opened.
        findViewById<RoundedImageView>(R.id.imvAvatar).setOnClickListener {
            if (MyAppication.getInstance()?.getUserLogin() == null) {
                startActivity(Intent(this@DetailHomeActivity, LoginActivity::class.java))
            } else {
                startActivity(Intent(this@DetailHomeActivity, MemberActivity::class.java))
            }
        }

        // JavaScript is enabled for the HTML template that loadHtmlData renders into this WebView.
        findViewById<WebView>(R.id.wvContent).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.wvContent).settings.javaScriptEnabled = true

        // The save-listing row is shown only when a user is signed in at creation time; onResume
        // does not re-evaluate it.
        if (MyAppication.getInstance()?.getUserLogin() == null) {
            findViewById<LinearLayout>(R.id.layoutLuuTin).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layoutLuuTin).visibility = View.VISIBLE
        }

        // Both tabs share one WebView. This one highlights the info label and underline, dims the
        // other tab, and shows the listing body; before any detail reply, body is null, so the
        // empty placeholder is rendered.
        findViewById<TextView>(R.id.tvInfoFillter).setOnClickListener {
            findViewById<TextView>(R.id.tvInfoFillter).setTextColor(resources.getColor(R.color.colorPrimary))
            findViewById<TextView>(R.id.tvNoiThatFillter).setTextColor(resources.getColor(R.color.text_color))

            findViewById<View>(R.id.viewInfo).setBackgroundResource(R.color.colorPrimary)
            findViewById<View>(R.id.viewNoithat).setBackgroundResource(android.R.color.transparent)

            if (realEstate?.body != null) {
                loadHtmlData(realEstate?.body!!)
            } else {
                loadHtmlData("")
            }
        }

        // The other tab shows moreInfo.noiThat, or a fixed placeholder text when moreInfo is null
        // or the field is null or empty.
        findViewById<TextView>(R.id.tvNoiThatFillter).setOnClickListener {
            findViewById<TextView>(R.id.tvNoiThatFillter).setTextColor(resources.getColor(R.color.colorPrimary))
            findViewById<TextView>(R.id.tvInfoFillter).setTextColor(resources.getColor(R.color.text_color))

            findViewById<View>(R.id.viewNoithat).setBackgroundResource(R.color.colorPrimary)
            findViewById<View>(R.id.viewInfo).setBackgroundResource(android.R.color.transparent)

            if (realEstate?.moreInfo!=null && !realEstate?.moreInfo?.noiThat.isNullOrEmpty()) {
                loadHtmlData(realEstate?.moreInfo?.noiThat!!)
            } else {
                loadHtmlData("Chưa cập nhật")
            }
        }

        // Acts only when a phone number is present and does nothing otherwise; dialPhoneNumber
        // opens the dialer without placing the call.
        findViewById<LinearLayout>(R.id.layoutCallPhone).setOnClickListener {
            if (!realEstate?.contactInfo?.phone.isNullOrEmpty())
                dialPhoneNumber(this, realEstate?.contactInfo?.phone!!)
        }

        // The ACTION_SEND intent carries the recipient and the listing name as subject. Its
        // selector, an ACTION_SENDTO with a mailto: URI, limits the chooser to apps that handle
        // mail.
        findViewById<LinearLayout>(R.id.layoutSendMail).setOnClickListener {
            if (realEstate?.contactInfo != null && !realEstate?.contactInfo?.email.isNullOrEmpty()) {
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:")

                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(realEstate?.contactInfo?.email))
                intent.putExtra(Intent.EXTRA_SUBJECT, realEstate?.name)
                intent.selector = emailIntent

                startActivity(Intent.createChooser(intent, "Send email..."))
            }
        }

        // Opens a web link made by appending the raw phone number to a fixed address, or shows a
        // toast when there is no number. Any exception from starting the activity, such as no app
        // to handle it, becomes a toast instead of a crash.
        findViewById<LinearLayout>(R.id.layoutZalo).setOnClickListener {
            try {
                if (!realEstate?.contactInfo?.phone.isNullOrEmpty()) {
                    val browserIntent =
                        Intent(Intent.ACTION_VIEW, Uri.parse("http://zalo.me/" + realEstate?.contactInfo?.phone))
                    startActivity(browserIntent)
                } else {
                    showToast("Không tìm thấy số điện thoại")
                }
            } catch (e: Exception) {
                showToast("Vui lòng kiểm tra cài đặt zalo trên điện thoại")
            }
        }

        // The pager height is two thirds of the screen width; for example, 1080 px wide gives 720
        // px tall.
        findViewById<ViewPager>(R.id.vpImages).layoutParams.height = resources.displayMetrics.widthPixels * 2 / 3
        findViewById<ViewPager>(R.id.vpImages).adapter = ImagePagerAdapter(activity = this, listImage = listImages)

        findViewById<RecyclerView>(R.id.mRecyclerViewRecomment).layoutManager = LinearLayoutManager(this)
        // Nested scrolling is turned off so the list moves with the outer NestedScrollView instead
        // of scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.mRecyclerViewRecomment), false)
        findViewById<RecyclerView>(R.id.mRecyclerViewRecomment).adapter =
            SaleAdapter(this, arrayListOf("a", "b", "c", "a", "b", "c", "a", "b", "c"), object : CustomAdapterListener {
                override fun clickItem(position: Int) {

                }
            })

        // The map container is made square: its height equals the screen width.
        findViewById<RelativeLayout>(R.id.layoutMap).layoutParams.height =
            resources.displayMetrics.widthPixels
        // The cast throws if the layout has no fragment with this id; getMapAsync later delivers
        // the map to onMapReady.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // This transparent view sits over the map. On DOWN and MOVE it stops the outer scroll view
        // from intercepting and returns false, so the event is not consumed here and reaches the
        // map underneath; UP gives interception back. Any other action is consumed without
        // changing interception.
        findViewById<ImageView>(R.id.transparentImageView).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.getAction()) {
                    MotionEvent.ACTION_DOWN -> {
                        // Disallow ScrollView to intercept touch events.
                        findViewById<NestedScrollView>(R.id.mainScrollView).requestDisallowInterceptTouchEvent(true)
                        return false
                    }
                    MotionEvent.ACTION_UP -> {
                        // Allow ScrollView to intercept touch events.
                        findViewById<NestedScrollView>(R.id.mainScrollView).requestDisallowInterceptTouchEvent(false)
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        findViewById<NestedScrollView>(R.id.mainScrollView).requestDisallowInterceptTouchEvent(true)
                        return false
                    }
                }
                return true
            }

        })

        // Sends the "add" action with the user's token, which the `!!` requires to be non-null;
        // the reply is handled in the update-wishlist branch of getResponse.
        findViewById<LinearLayout>(R.id.layoutLuuTin).setOnClickListener {
            // A user signed out since the screen opened is sent to log in.
            if (MyAppication.getInstance()?.getUserLogin() == null) {
                startActivity(Intent(this@DetailHomeActivity, LoginActivity::class.java))
            } else makeApiRequest(
                ApiClient.getApiService(this).luuTinRaoVat(
                    MyAppication.getInstance()?.getUserLogin()?.token!!,
                    articleId, "add"
                ), true
            )
        }

        // The first detail request comes last in setup, so all views and the pager adapter exist
        // before getResponse touches them.
        makeApiRequest(ApiClient.getApiService(this).realEstateDetail(articleId), true)

        // Retry and pull-to-refresh both repeat the same detail request for articleId.
        findViewById<Button>(R.id.btnRetry).setOnClickListener {
            makeApiRequest(ApiClient.getApiService(this@DetailHomeActivity).realEstateDetail(articleId), true)
        }

        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener {
            makeApiRequest(ApiClient.getApiService(this@DetailHomeActivity).realEstateDetail(articleId), true)
        }
    }

    /**
     * Reads the HTML template from assets/html/detailNews.html on every call and replaces each
     * occurrence of the token content_news with the content, or with a fixed placeholder followed
     * by line breaks when the content is empty.
     */
    fun loadHtmlData(content: String) {
        var data = assets?.fileAsString("html", "detailNews.html")
        if (content.isEmpty()) {
            data = data?.replace("content_news", "Chưa cập nhật <br><br><br>")
        } else {
            data = data?.replace("content_news", content)
        }
        // Root-relative image sources are prefixed with a fixed site origin, so a fragment like
        // `src="/img/a.jpg"` points at that site; other relative paths are left as they are.
        data = data?.replace("src=\"/", "src=\"https://homeportal.example/")
        // The WebView gets an empty base URL, so the src rewrite above is what lets root-relative
        // images load.
        findViewById<WebView>(R.id.wvContent).loadDataWithBaseURL("", data!!, "text/html", "utf-8", "")
    }

    /**
     * Starts the spinner for every request, including save and wishlist reloads, not only detail
     * loads.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
    }

    /**
     * Shows the error layout with the server or client message and stops the spinner; the
     * previously shown listing data stays in the views.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvErrorMessage).text = errorMessage
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    }

    /**
     * Hides the error layout and stops the spinner for any reply, then routes by URL substring;
     * the branches are checked in order, so a URL with "update-wishlist" never reaches the detail
     * branch.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        // The reply must contain both "status" and "msg"; getInt and getString throw JSONException
        // when either is missing, and this branch has no try.
        if (url.contains("update-wishlist")) {
            val status = JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")
            MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "").show(supportFragmentManager,"dialog")

            // A status of 0 reloads the saved list, page 1 with 100 items, using the current
            // token.
            if (status == 0) {
                makeApiRequest(ApiClient.getApiService(this).getDSTinDaLuu(MyAppication.getInstance()?.getUserLogin()?.token!!, 1,100),false )
            }
        } else if (url.contains("api/account/get-wishlist")) {
            // Any parse failure, or a null or empty data list, posts an empty list, so subscribers
            // always receive a list.
            try {
                val dsTinRaoResult: DSTinRaoResult = Gson().fromJson(data, DSTinRaoResult::class.java)
                Utils.Log("wish list: " + dsTinRaoResult.toString())
                if (dsTinRaoResult.data.isNullOrEmpty()) {
                    WishListEventsBus.getInstance().postWishListAction(arrayListOf())
                } else {
                    WishListEventsBus.getInstance().postWishListAction(dsTinRaoResult.data!!)
                }
            } catch (e: Exception) {
                WishListEventsBus.getInstance().postWishListAction(arrayListOf())
            }
        } else {
            try {
                // A "msg" key means the server sent a message instead of a listing: the dialog
                // shows it, and either button closes this screen.
                if (JSONObject(data).has("msg")) {
                    val msg = JSONObject(data).getString("msg")
                    val dialog = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "")
                    dialog.setESDialogFragmentListener(object :MFDialogFragment.MFDialogFragmentListener{
                        override fun positiveClick() {
                            finish()
                        }

                        override fun negativeClick() {
                            finish()
                        }
                    })
                    dialog.show(supportFragmentManager, "dialog")
                } else {
                    // Gson builds the listing from the JSON; fields absent from the reply stay
                    // null, which the checks below rely on.
                    realEstate = Gson().fromJson<RealEstate>(data, RealEstate::class.java)
                    // The list is refilled in place because the pager adapter holds this same
                    // instance.
                    listImages.clear()
                    realEstate?.let { it1 -> it1.images?.let { listImages.addAll(it) } }
                    // With 0 images the pager and indicator are hidden; with 1 the pager is shown
                    // without an indicator; with 2 or more both are shown.
                    if (listImages.isEmpty()) {
                        findViewById<ViewPager>(R.id.vpImages).visibility = View.GONE
                        findViewById<PageIndicatorView>(R.id.pageIndicator).visibility = View.GONE
                    } else {
                        findViewById<ViewPager>(R.id.vpImages).visibility = View.VISIBLE
                        if (listImages.size == 1) {
                            findViewById<PageIndicatorView>(R.id.pageIndicator).visibility = View.GONE
                        } else {
                            findViewById<PageIndicatorView>(R.id.pageIndicator).visibility = View.VISIBLE
                        }
                    }
                    // The indicator is bound again after the notify, so its page count matches the
                    // refilled list.
                    findViewById<ViewPager>(R.id.vpImages).adapter?.notifyDataSetChanged()
                    findViewById<PageIndicatorView>(R.id.pageIndicator).setViewPager(findViewById(R.id.vpImages))
                    findViewById<TextView>(R.id.tvName).text = realEstate?.name

                    // A price above zero is formatted and followed by a space and the unit, or by
                    // nothing when the unit is missing; a null, zero or negative price shows the
                    // title_ko_xacdinh string.
                    if (realEstate?.price != null) {
                        if (realEstate?.price!! > 0) {
                            val dvtien = if (realEstate?.unit.isNullOrEmpty()) {
                                ""
                            } else {
                                realEstate?.unit
                            }
                            findViewById<TextView>(R.id.tvPrice).text =
                                Utils.getPriceFormatter().format(realEstate?.price) + " " + dvtien
                        } else {
                            findViewById<TextView>(R.id.tvPrice).text =
                                getString(R.string.title_ko_xacdinh)
                        }
                    } else {
                        findViewById<TextView>(R.id.tvPrice).text = getString(R.string.title_ko_xacdinh)
                    }

                    // An empty area shows the title_m2 string alone in bold. The rows are built
                    // with Html.fromHtml, so values are rendered as HTML.
                    if (realEstate?.area.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvDienTich).text =
                            Html.fromHtml(getString(R.string.title_dien_tich) + ": <b>" + getString(R.string.title_m2) + "</b>")
                    } else {
                        findViewById<TextView>(R.id.tvDienTich).text =
                            Html.fromHtml(getString(R.string.title_dien_tich) + ": <b>" + realEstate?.area + "</b>")
                    }

                    // When cityName is empty the row is left untouched, keeping the layout default
                    // or the text from an earlier refresh.
                    if (!realEstate?.cityName.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvDiaChi).text =
                            Html.fromHtml(getString(R.string.title_city) + ": <b>" + realEstate?.cityName + "</b>")
                    }

                    // Each moreInfo row falls back to the title_ko_xacdinh string when moreInfo or
                    // its field is null.
                    if (realEstate?.moreInfo == null || realEstate?.moreInfo?.matTien == null) {
                        findViewById<TextView>(R.id.tvMatTien).text =
                            Html.fromHtml(getString(R.string.title_mat_tien) + ": <b>" + getString(R.string.title_ko_xacdinh) + "</b>")
                    } else {
                        findViewById<TextView>(R.id.tvMatTien).text =
                            Html.fromHtml(getString(R.string.title_mat_tien) + ": <b>" + realEstate?.moreInfo?.matTien + "</b>")
                    }

                    if (realEstate?.moreInfo == null || realEstate?.moreInfo?.soTang == null) {
                        findViewById<TextView>(R.id.tvSoTang).text =
                            Html.fromHtml(getString(R.string.title_sotang) + ": <b>" + getString(R.string.title_ko_xacdinh) + "</b>")
                    } else {
                        findViewById<TextView>(R.id.tvSoTang).text =
                            Html.fromHtml(getString(R.string.title_sotang) + ": <b>" + realEstate?.moreInfo?.soTang.toString().replace(".0", "") + "</b>")
                    }

                    if (realEstate?.moreInfo == null || realEstate?.moreInfo?.soPhong == null) {
                        findViewById<TextView>(R.id.tvSoPhong).text =
                            Html.fromHtml(getString(R.string.title_so_phong) + ": <b>" + getString(R.string.title_ko_xacdinh) + "</b>")
                    } else {
                        findViewById<TextView>(R.id.tvSoPhong).text =
                            Html.fromHtml(getString(R.string.title_so_phong) + ": <b>" + realEstate?.moreInfo?.soPhong + "</b>")
                    }

                    if (realEstate?.moreInfo == null || realEstate?.moreInfo?.wc == null) {
                        findViewById<TextView>(R.id.tvSoWC).text =
                            Html.fromHtml(getString(R.string.title_so_wc) + ": <b>" + getString(R.string.title_ko_xacdinh) + "</b>")
                    } else {
                        findViewById<TextView>(R.id.tvSoWC).text =
                            Html.fromHtml(getString(R.string.title_so_wc) + ": <b>" + realEstate?.moreInfo?.wc + "</b>")
                    }

                    // Direction codes are converted with toInt and matched against the id of each
                    // entry in the app-wide lsDirections list; an empty or null list shows the
                    // fallback instead.
                    if (realEstate?.moreInfo == null || realEstate?.moreInfo?.dicrection == null || MyAppication.getInstance()?.lsDirections.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvHuongNha).text =
                            Html.fromHtml(getString(R.string.title_huong_nha) + ": <b>" + getString(R.string.title_ko_xacdinh) + "</b>")
                    } else {
                        var item =
                            MyAppication.getInstance()?.lsDirections?.find { it.id == realEstate?.moreInfo?.dicrection?.toInt() }
                        findViewById<TextView>(R.id.tvHuongNha).text =
                            Html.fromHtml(getString(R.string.title_huong_nha) + ": <b>" + item?.value + "</b>")
                    }

                    if (realEstate?.moreInfo == null || realEstate?.moreInfo?.huongBanCong == null || MyAppication.getInstance()?.lsDirections.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvBanCong).text =
                            Html.fromHtml(getString(R.string.title_ban_cong) + ": <b>" + getString(R.string.title_ko_xacdinh) + "</b>")
                    } else {
                        val item =
                            MyAppication.getInstance()?.lsDirections?.find { it.id == realEstate?.moreInfo?.huongBanCong?.toInt() }
                        findViewById<TextView>(R.id.tvBanCong).text =
                            Html.fromHtml(getString(R.string.title_ban_cong) + ": <b>" + item?.value + "</b>")
                    }

                    // The description is loaded into the shared WebView on every refresh,
                    // whichever tab is highlighted.
                    if (realEstate?.body != null) {
                        loadHtmlData(realEstate?.body!!)
                    } else {
                        loadHtmlData("")
                    }

                    // The name and phone views are overwritten only when the new value is
                    // non-empty, so empty values keep the previous text.
                    if (!realEstate?.contactInfo?.phone.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvPhone).text = realEstate?.contactInfo?.phone
                    }

                    if (!realEstate?.contactInfo?.name.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvHoTen).text = realEstate?.contactInfo?.name
                    }

                    // The whole email row is hidden when there is no email.
                    if (!realEstate?.contactInfo?.email.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.layoutEmail).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvEmail).text = realEstate?.contactInfo?.email
                    } else {
                        findViewById<LinearLayout>(R.id.layoutEmail).visibility = View.GONE
                    }

                    // Server timestamps are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS and
                    // shown as dd/MM/yyyy HH:mm. A value in another shape throws ParseException
                    // into the outer catch, which skips every row after it, including the map.
                    if (!realEstate?.datetime?.refreshDate.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvTimeUpdate).text =
                            "Cập nhật: " + SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(realEstate?.datetime?.refreshDate)
                            )
                    }

                    if (!realEstate?.datetime?.endDate.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tvEndDate).text =
                            "Hết hạn: " + SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(realEstate?.datetime?.endDate)
                            )
                    }

                    findViewById<TextView>(R.id.tvMaTin).text = realEstate?.id.toString()

                    // When there is no category name, the row falls back to the listing name.
                    if (realEstate?.categoryName != null) {
                        findViewById<TextView>(R.id.tvLoaiNhaDat).text = realEstate?.categoryName
                    } else {
                        findViewById<TextView>(R.id.tvLoaiNhaDat).text = realEstate?.name
                    }

                    // The map is hidden when either coordinate is empty or exactly "0". Otherwise
                    // the strings are parsed as Double, a marker is added and the camera zooms to
                    // level 15; a non-numeric string throws into the catch below.
                    if (realEstate?.lat.isNullOrEmpty() || realEstate?.lng.isNullOrEmpty() || (realEstate?.lat=="0") || (realEstate?.lng=="0")) {
                        findViewById<RelativeLayout>(R.id.layoutMap).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.layoutMap).visibility = View.VISIBLE
                        val location = LatLng((realEstate?.lat!!).toDouble(), (realEstate?.lng!!).toDouble())
                        mMap.addMarker(MarkerOptions().position(location).title("Hà nội"))
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
                    }
                }
            }catch (ex : Exception){
                // Any failure in the detail branch is only logged, and views already filled keep
                // their new values.
                Utils.Log("detail home ex: "+ex.message)
            }
        }
    }

    /**
     * Opens assets/<subdirectory>/<filename>, reads every byte and decodes them with the platform
     * default charset; use closes the stream, and a missing asset throws IOException.
     */
    fun AssetManager.fileAsString(subdirectory: String, filename: String): String {
        return open("$subdirectory/$filename").use {
            it.readBytes().toString(Charset.defaultCharset())
        }
    }

    /**
     * A null map leaves mMap unassigned. The tap listener clears every marker, including the
     * listing marker from getResponse, and places one at the tapped point.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            mMap = googleMap
            val hanoi = LatLng(21.0278, 105.8342)
            mMap.addMarker(MarkerOptions().position(hanoi).title("Hà nội"))
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hanoi, 15f))
            mMap.clear()
            mMap.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
                override fun onMapClick(latLng: LatLng) {
                    mMap.clear()
                    mMap.addMarker(MarkerOptions().position(latLng).title("Homeportal.example"))
                }

            })
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The resolveActivity check skips
     * the call silently when no installed app handles tel: URIs.
     */
    fun dialPhoneNumber(context:Context,phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$phoneNumber")
        }
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

}
