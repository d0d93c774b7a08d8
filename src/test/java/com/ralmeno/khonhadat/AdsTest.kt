/*
 * Exercises posting, editing, upgrading and managing ads under Robolectric, with the local server
 * behind Harness and a Geocoder shadow that answers name lookups from a fixed map. start takes the
 * Store, clears DangTinVIPActivity.refresh and reseeds two named places before each test. The
 * helpers act as a finger would: each tap is followed by idling the main looper, selectors are
 * answered by clicking text in the latest popup, pickers are launched from the intent the screen
 * started and their result is handed back, and photos go in through the gallery chooser as files
 * written to the cache directory. Tests then check the screen and, through Store, what the server
 * saved.
 */
package com.ralmeno.khonhadat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.ralmeno.khonhadat.activity.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.Store
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import java.util.Locale

/** Posting, editing and managing ads: DangTinRaoVat, EditTinRaoVat, DanhSachTinRaoVat, LocTinDang, DangTinVIP, DanhSachTinDaLuu. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AdsTest.NamedPlacesGeocoder::class])
class AdsTest {
    /** The device's geocoder in these tests: it knows the places in [places] by name (Robolectric's own never answers a name lookup). */
    @Implements(Geocoder::class)
    class NamedPlacesGeocoder {
        /**
         * Shared by every shadow instance and the test; start clears and refills it, so names
         * added by one test do not reach the next.
         */
        companion object { val places = mutableMapOf<String, LatLng>() }
        /**
         * Replaces Geocoder.getFromLocationName: a known name yields one Address with its
         * coordinates and any other name an empty list; max is ignored.
         */
        @Implementation
        fun getFromLocationName(name: String, @Suppress("UNUSED_PARAMETER") max: Int): List<Address> =
            listOfNotNull(places[name]?.let { p -> Address(Locale.getDefault()).apply { latitude = p.latitude; longitude = p.longitude } })
    }

    /**
     * Set in start and read to see what the server saved.
     */
    private lateinit var store: Store
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        store = Harness.server()
        // A static flag that a VIP test expects to become true, so it is put back to false before
        // each test.
        DangTinVIPActivity.refresh = false
        NamedPlacesGeocoder.places.clear()
        // The coordinates the shadow gives for these names; the project's latitude 21.0301 is what
        // the posting test checks after the map moves there.
        NamedPlacesGeocoder.places["Hà Nội"] = LatLng(21.0285, 105.8542)
        NamedPlacesGeocoder.places["Chung cư Sông Hồng Park"] = LatLng(21.0301, 105.7975)
    }

    // ---- helpers ----
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun tv(a: Activity, id: Int) = a.findViewById<TextView>(id)
    private fun text(a: Activity, id: Int) = tv(a, id).text.toString()
    /**
     * Idles the main looper after each tap, so work the tap posted, such as opening a popup, has
     * run before the next step.
     */
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    /**
     * Sets text directly and sends no key events.
     */
    private fun type(a: Activity, id: Int, s: String) { tv(a, id).text = s }
    /**
     * The latest toast's text, which can be left over from an earlier step if the step under test
     * showed none.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Depth-first search for the first TextView whose whole text equals s; partial matches do not
     * count.
     */
    private fun find(v: View, s: String): TextView? = when {
        v is TextView && v.text.toString() == s -> v
        // asSequence lets the search stop at the first child subtree with a match.
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), s) }.firstOrNull()
        else -> null
    }
    /** Clicks the clickable row that shows [s] under [root]. */
    private fun clickText(root: View, s: String) {
        // On a miss, the error lists every text under root.
        var x: View = find(root, s) ?: throw AssertionError("no \"$s\" in " + Harness.texts(root))
        // Climbs from the label to the nearest view with a click listener, since the label itself
        // may have none; a parent that is not a View fails the cast.
        while (!x.hasOnClickListeners()) x = x.parent as View
        x.performClick(); idle()
    }
    /** Picks [s] in the popup list a selector opened. */
    private fun choose(s: String) { idle(); clickText(shadowOf(app).latestPopupWindow.contentView, s) }
    /**
     * The cast fails if the latest dialog is of another kind, such as a date picker.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun dialogMessage() = shadowOf(dialog()).message.toString()
    /**
     * Defaults to the positive button; passing BUTTON_NEGATIVE cancels.
     */
    private fun confirm(button: Int = DialogInterface.BUTTON_POSITIVE) { dialog().getButton(button).performClick(); idle() }

    /** Opens the picker [trigger] starts, taps the row [row] there and hands its result back, as the platform does. */
    private fun pick(host: Activity, trigger: Int, row: String) {
        click(host, trigger)
        // The picker the screen asked for, taken from Robolectric's queue of activities started
        // for a result.
        val req = shadowOf(host).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val picker = Harness.launch(Class.forName(req.intent.component!!.className) as Class<Activity>, req.intent)
        // The row's text must be present before it can be clicked.
        Harness.waitUntil("\"$row\" in the picker") { find(picker.window.decorView, row) != null }
        clickText(picker.window.decorView, row)
        // Hands the picker's result code and intent back to the host, as the platform would.
        shadowOf(host).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    /** Adds a photo through the add tile, the chooser's gallery item and the gallery's answer. */
    private fun addPhoto(a: Activity, name: String, color: Int) {
        val rv = a.findViewById<RecyclerView>(R.id.mRecyclerViewImages)
        // The last tile is the add tile, and lsImages keeps an empty string as its last entry.
        rv.getChildAt(rv.childCount - 1).performClick(); idle()
        // Item 1 of the chooser is the gallery.
        shadowOf(dialog()).clickOnItem(1); idle()
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
        // Writes an 8×8 single-colour JPEG to the cache directory so that a file Uri can be
        // returned; tests later compare its bytes with the uploaded copy.
        val f = File(app.cacheDir, name)
        f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The gallery answer carries the file Uri as its data.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        idle()
    }

    /** The map stand-in's placeholder view: a click there without a touch is the camera's centre. */
    private fun tapMap(a: FragmentActivity) { (a.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).view!!.performClick(); idle() }

    /**
     * Answers the latest date picker with the calendar's date; Calendar.MONTH is zero-based like
     * the picker's month, so no offset is needed.
     */
    private fun setDate(c: Calendar) {
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    /** Long-presses the tile at [from] and moves it over the tile at [to], as a finger does. */
    private fun drag(rv: RecyclerView, from: Int, to: Int) {
        // Every event carries t0 as its down time, as the events of one gesture do.
        val t0 = SystemClock.uptimeMillis()
        // Aims at the centre of each tile, in the list's own coordinates.
        val (fx, fy) = rv.getChildAt(from).let { it.left + it.width / 2f to it.top + it.height / 2f }
        val (tx, ty) = rv.getChildAt(to).let { it.left + it.width / 2f to it.top + it.height / 2f }
        fun ev(action: Int, x: Float, y: Float) = MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, x, y, 0)
        rv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, fx, fy))
        // Advancing the looper clock by a second lets the long-press timeout pass while the finger
        // is down.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The move is sent twice, each time followed by idling, before the finger lifts.
        rv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, tx, ty)); idle()
        rv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, tx, ty)); idle()
        rv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, tx, ty)); idle()
    }

    private fun http(method: String, path: String, form: Map<String, Any?> = emptyMap()): String {
        val c = URL("http://127.0.0.1:${Harness.port}/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        // Only a non-empty form makes this a body request; values are URL-encoded as UTF-8 while
        // keys are sent as they are.
        if (form.isNotEmpty()) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Values become text through a string template, so a null value is sent as the word
            // null.
            c.outputStream.write(form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode("${it.value}", "UTF-8") }.toByteArray())
        }
        // A status of 400 or above makes inputStream throw and fails the test; the body is decoded
        // as UTF-8.
        return c.inputStream.readBytes().toString(Charsets.UTF_8)
    }

    /** The row of a list that shows [name]. */
    private fun row(a: Activity, name: String, list: Int = R.id.mRecyclerViewNews): View {
        val rv = a.findViewById<RecyclerView>(list)
        // Searches only the rows currently laid out, since childCount counts attached views and
        // not every item.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { find(it, name) != null } ?: throw AssertionError("no row \"$name\" in " + Harness.texts(rv))
    }
    /**
     * The number of laid-out rows, which the paging checks compare with page sizes.
     */
    private fun rows(a: Activity, list: Int = R.id.mRecyclerViewNews) = a.findViewById<RecyclerView>(list).childCount
    /**
     * Builds the list screen through Robolectric with a type extra and setup brings it to resumed;
     * the controller is returned so a test can pause and resume the screen.
     */
    private fun myAds(type: String) = Robolectric.buildActivity(DanhSachTinRaoVatActivity::class.java, Intent(app, DanhSachTinRaoVatActivity::class.java).putExtra("type", type)).setup()
    /** Scrolls [list] to its end, as a finger does, so that the next page is asked for. */
    private fun scrollToEnd(a: Activity) { a.findViewById<RecyclerView>(R.id.mRecyclerViewNews).scrollTo(0, 1_000_000); idle() }
    /** Pulls the list down far enough to refresh it. */
    private fun pullToRefresh(a: Activity) {
        // Every event shares this down time.
        val v = a.findViewById<View>(R.id.mSwipeRefreshLayout); val t0 = SystemClock.uptimeMillis()
        // A down at y 10, moves to 400 and then 900, and a lift at 900, all at x 100.
        for ((act, y) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f))
            v.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), act, 100f, y, 0))
        idle()
    }
    private fun postAds(user: String, n: Int, subject: String = "cho thuê nhà Tin thử số", cat: Int = 22) {
        // Logs in over HTTP with the shared test password and takes the token from the JSON
        // answer.
        val token = org.json.JSONObject(http("POST", "api/account/login", mapOf("username" to user, "password" to "matkhau123"))).getString("token")
        // With n = 1 the subject is used as given, otherwise it is numbered from 1 ("… 1", "… 2");
        // every ad gets type 2, city 2 and district 201.
        repeat(n) { i ->
            http("POST", "api/account/post-real-estate", mapOf("token" to token, "subject" to (if (n == 1) subject else "$subject ${i + 1}"), "typeId" to 2, "categoryId" to cat, "cityId" to 2, "districtId" to 201))
        }
    }

    /**
     * The highest ad id among guest ads and the ads of both seeded accounts; maxOf throws if all
     * three lists are empty.
     */
    private fun newestAdId() = (store.adsOf(null) + store.adsOf("nguyenvana") + store.adsOf("tranthibinh")).maxOf { it["id"] as Int }

    // ---- posting ----

    @Test
    fun guestPostsAdWithPickersPhotosDatePinAndDirectionsThenSearchFindsIt() {
        // Grants location and sets a last known GPS fix, so that the first tap on the map lands
        // there.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        @Suppress("DEPRECATION") shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 16.0544; longitude = 108.2022 })
        val a = Harness.launch(DangTinRaoVatActivity::class.java)
        idle()
        // Tapping the map before any place is picked puts the pin at the device's location.
        tapMap(a)
        assertEquals(16.0544, a.latLng!!.latitude, 1e-3)
        assertEquals(108.2022, a.latLng!!.longitude, 1e-3)
        // A guest sees no ad tier choice but has to fill in the contact details.
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutLoaiTin).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutThongTinLienHe).visibility)

        click(a, R.id.layoutLoaiGiaoDich); choose("Cần bán")
        click(a, R.id.layoutLoaiBDS); choose("Bán nhà riêng")
        click(a, R.id.layoutUnit); choose("Tỷ")
        pick(a, R.id.layoutThanhPho, "Hà Nội")
        pick(a, R.id.layoutQuanHuyen, "Quận Cầu Giấy")
        pick(a, R.id.layoutDuongPho, "Phố Trần Duy Hưng")
        pick(a, R.id.layoutDuAn, "Chung cư Sông Hồng Park")
        click(a, R.id.layoutHuongNha)
        // The direction choices come from the server, so the popup must show "Nam" before choosing
        // from it.
        Harness.waitUntil("the directions from the server") { shadowOf(app).latestPopupWindow?.contentView?.let { find(it, "Nam") } != null }
        choose("Nam")
        click(a, R.id.layoutHuongBanCong); choose("Đông Nam")
        assertEquals(listOf("Cần bán", "Bán nhà riêng", "Tỷ", "Hà Nội", "Quận Cầu Giấy", "Phố Trần Duy Hưng", "Chung cư Sông Hồng Park", "Nam", "Đông Nam"),
            listOf(R.id.tvLoaiGiaoDich, R.id.tvLoaiBDS, R.id.tvUnit, R.id.tvThanhPho, R.id.tvQuanHuyen, R.id.tvDuongPho, R.id.tvDuAn, R.id.tvHuongNha, R.id.tvHuongBanCong).map { text(a, it) })

        click(a, R.id.layoutNgayHetHan)
        // An end date 20 days ahead, shown as dd/MM/yyyy.
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 20) }
        setDate(c)
        assertEquals(java.text.SimpleDateFormat("dd/MM/yyyy").format(c.time), text(a, R.id.tvNgayHetHan))

        // Three photos in red, green and blue, in that order.
        listOf(0xFFFF0000, 0xFF00FF00, 0xFF0000FF).forEachIndexed { i, col -> addPhoto(a, "p$i.jpg", col.toInt()) }
        // Destructuring names the first photo and the third and skips the second.
        val (red, _, blue) = a.lsImages.take(3)
        // the green one goes with its ×, then blue is dragged (long press) onto red's place
        val rv = a.findViewById<RecyclerView>(R.id.mRecyclerViewImages)
        rv.getChildAt(1).findViewById<View>(R.id.imvDelete).performClick(); idle()
        // Deleting tile 1 drops green, and the empty last entry stays.
        assertEquals(listOf(red, blue, ""), a.lsImages)
        // Dragging tile 1 onto tile 0 puts blue before red.
        drag(rv, 1, 0)
        assertEquals(listOf(blue, red, ""), a.lsImages)

        // the camera went to the picked project: a tap there drops the pin
        tapMap(a)
        // Picking the project moved the camera there, so this tap gives the latitude 21.0301 the
        // geocoder shadow returns for it.
        assertEquals(21.0301, a.latLng!!.latitude, 1e-3)

        type(a, R.id.edTieuDe, "Bán nhà riêng 3 tầng gần sông Hàn")
        type(a, R.id.edNoiDung, "Nhà mới xây, sổ hồng chính chủ, hẻm ô tô.")
        type(a, R.id.edGia, "5")
        type(a, R.id.edDienTich, "80")
        type(a, R.id.edSoPhong, "4")
        type(a, R.id.edHoTen, "Lê Khách")
        type(a, R.id.edPhone, "0905123456")
        // The largest ad id before posting, so a newer id shows the ad was stored.
        val before = newestAdId()
        click(a, R.id.tvDangTin)
        // The condition needs the dialog on screen and a newer ad in the store at the same time.
        Harness.waitUntil("the post to be answered") { ShadowDialog.getLatestDialog()?.isShowing == true && newestAdId() > before }
        assertEquals("Đăng tin thành công", dialogMessage())
        confirm()
        assertTrue(a.isFinishing)

        val id = newestAdId()
        val d = store.adDetail(id)
        // The chosen property type is saved as category 12 and the unit as chosen.
        assertEquals("Bán nhà riêng 3 tầng gần sông Hàn", d["name"]); assertEquals(12, d["catId"]); assertEquals("Tỷ", d["unit"])
        // The price typed as 5 is stored as the number 5.0.
        assertEquals(5.0, d["price"]); assertEquals("Hà Nội", d["cityName"]); assertEquals("Quận Cầu Giấy", d["districtName"])
        // The photos are compared by bytes and in their final order, blue then red, fetched from
        // the URLs the server stored.
        assertEquals(listOf(blue, red).map { File(it).readBytes().toList() }, (d["images"] as List<*>).map { URL(it as String).readBytes().toList() })
        assertEquals(21.0301, (d["lat"] as String).toDouble(), 1e-3)
        assertEquals(105.7975, (d["lng"] as String).toDouble(), 1e-3)
        @Suppress("UNCHECKED_CAST") val more = d["moreInfo"] as Map<String, Any?>
        // The chosen directions are stored as numbers, "Nam" as 3.0 and "Đông Nam" as 6.0, and the
        // room count as the integer 4.
        assertEquals(3.0, more["Dicrection"]); assertEquals(6.0, more["HuongBanCong"]); assertEquals(4, more["SoPhong"])
        // Only the date part of EndDate is checked, in yyyy-MM-dd form.
        @Suppress("UNCHECKED_CAST") assertTrue((d["datetime"] as Map<String, Any?>)["EndDate"].toString().startsWith(java.text.SimpleDateFormat("yyyy-MM-dd").format(c.time)))

        val search = Intent().apply {
            // Every filter extra is an empty string, so only the keyword narrows the search.
            for (k in listOf("typeId", "catId", "cityId", "districtId", "streetId", "projectId", "price", "area", "direction")) putExtra(k, "")
            putExtra("keyword", "sông Hàn")
        }
        val s = Harness.launch(SearchResultActivity::class.java, search)
        Harness.waitUntil("search to show the new ad") { Harness.screen(s).contains("Bán nhà riêng 3 tầng gần sông Hàn") }
    }


    /** Fills what every post needs: the transaction and property type, city, district and title. */
    private fun fillRequired(a: Activity, title: String) {
        // The transaction type goes first because the property-type selector will not open without
        // it, as the validation test shows.
        click(a, R.id.layoutLoaiGiaoDich); choose("Cho thuê")
        click(a, R.id.layoutLoaiBDS); choose("Cho thuê văn phòng")
        pick(a, R.id.layoutThanhPho, "Hà Nội")
        pick(a, R.id.layoutQuanHuyen, "Quận Hoàn Kiếm")
        type(a, R.id.edTieuDe, title)
    }

    @Test
    fun memberPostsVipTierGoesOnToPayDaysFromBalanceAndFindsItInMyVipAds() {
        Harness.login("nguyenvana")
        val a = Harness.launch(DangTinRaoVatActivity::class.java)
        // Signed in, the tier choice shows and the contact block is hidden but filled from the
        // account.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutLoaiTin).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutThongTinLienHe).visibility)
        assertEquals(listOf("Nguyễn Văn An", "0912345678", "nguyenvana@example.com"), listOf(R.id.edHoTen, R.id.edPhone, R.id.edEmail).map { text(a, it) })
        click(a, R.id.layoutLoaiTin); choose("Tin VIP")
        // Choosing the VIP tier puts its daily price in the notice.
        assertTrue(text(a, R.id.tvLoaiTinThongBao).contains("5.000Đ/NGÀY"))
        fillRequired(a, "Cho thuê văn phòng phố Hàng Bài 80m2")
        click(a, R.id.tvDangTin2)
        // A member's post finishes the screen with a toast instead of a dialog, and the next
        // screen started is the VIP one.
        Harness.waitUntil("the post") { a.isFinishing }
        assertEquals("Đăng tin thành công", toast())
        val next = shadowOf(a).nextStartedActivity
        val id = newestAdId()
        assertTrue(store.adsOf("nguyenvana").any { it["id"] == id })
        // The VIP screen receives the new ad's id, its title and type 2.
        assertEquals(listOf(id, "Cho thuê văn phòng phố Hàng Bài 80m2", 2), listOf(next.getIntExtra("rvid", 0), next.getStringExtra("rvname"), next.getIntExtra("rvtype", 0)))

        val v = Harness.launch(DangTinVIPActivity::class.java, next)
        assertEquals("Tin rao vặt bạn muốn đăng Vip", text(v, R.id.tvTinMuonDang))
        assertEquals("Cho thuê văn phòng phố Hàng Bài 80m2", text(v, R.id.tvName))
        // The balance shown is the 500,000 the account holds.
        assertEquals("500,000 đ", text(v, R.id.tvSoTienTrongTK))
        type(v, R.id.edSoNgay, "10")
        // 10 days at 5,000 a day shows a total of 50,000.
        assertEquals("50,000 đ", text(v, R.id.tvTongChiPhi))
        click(v, R.id.tvHoanThanh)
        Harness.waitUntil("the upgrade") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Nâng cấp tin VIP thành công", dialogMessage())
        confirm()
        // A successful upgrade finishes the screen and sets the static refresh flag that start
        // cleared.
        assertTrue(v.isFinishing && DangTinVIPActivity.refresh)
        // 500,000 minus 50,000 leaves 450,000 on the server.
        assertEquals(450000.0, store.user("nguyenvana")["money"])

        val list = Harness.launch(DanhSachTinRaoVatActivity::class.java, Intent().putExtra("type", "vip"))
        Harness.waitUntil("my VIP ads") { Harness.screen(list).contains("Cho thuê văn phòng phố Hàng Bài 80m2") }
        Harness.settle()
        // each of my two VIP ads (the new one and ad 2) once
        assertEquals(listOf(id, 2), list.lsTinRao.map { it.id })
        assertEquals("Tin rao vặt VIP", text(list, R.id.tvTitle))
    }

    @Test
    fun vipScreenChecksDaysShowsServerRefusalsAndCollaboratorActivatesSuperVip() {
        Harness.login("nguyenvana")
        val v = Harness.launch(DangTinVIPActivity::class.java, Intent().putExtra("rvid", 1).putExtra("rvname", "Bán căn hộ"))
        val days = tv(v, R.id.edSoNgay)
        click(v, R.id.tvHoanThanh)
        // With no days given the error names VIP while that tier is chosen.
        assertEquals("Vui lòng nhập số ngày đăng VIP", days.error)
        click(v, R.id.tvSieuVIP)
        // Switching to super VIP changes both the heading and the error text.
        assertEquals("Tin rao vặt bạn muốn đăng Siêu Vip", text(v, R.id.tvTinMuonDang))
        click(v, R.id.tvHoanThanh)
        assertEquals("Vui lòng nhập số ngày đăng Siêu VIP", days.error)
        type(v, R.id.edSoNgay, "6")
        click(v, R.id.tvHoanThanh)
        // Super VIP needs at least 7 days, so the form refuses 6.
        assertEquals("Số ngày đăng phải lớn hơn hoặc bằng 7", days.error)
        Harness.settle()
        // No dialog has appeared after the form's own refusals.
        assertNull(ShadowDialog.getLatestDialog())
        // 40 days of super VIP cost more than the 500,000 held: the server refuses and the screen says so
        type(v, R.id.edSoNgay, "40")
        click(v, R.id.tvHoanThanh)
        Harness.waitUntil("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The server's refusal comes as a dialog; the screen stays open and the balance is
        // unchanged.
        assertEquals("Số dư tài khoản không đủ", dialogMessage())
        confirm()
        assertFalse(v.isFinishing)
        assertEquals(500000.0, store.user("nguyenvana")["money"])

        Harness.login("tranthibinh")
        val c = Harness.launch(DangTinVIPActivity::class.java, Intent().putExtra("rvid", 5).putExtra("rvname", "Cho thuê văn phòng"))
        // The collaborator activation needs no number of days and is answered with a dialog.
        click(c, R.id.tvCTVVIP)
        Harness.waitUntil("the activation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Kích hoạt gói Siêu VIP cộng tác viên thành công", dialogMessage())
        assertEquals(3000000.0, store.user("tranthibinh")["activeWallet"])
        assertEquals(true, store.adsOf("tranthibinh").first { it["id"] == 5 }["isSvip"])
        confirm()
        val again = Harness.launch(DangTinVIPActivity::class.java, Intent().putExtra("rvid", 5).putExtra("rvname", "Cho thuê văn phòng"))
        click(again, R.id.tvCTVVIP)
        // A second activation of the same ad is refused; the condition tells the new dialog from
        // the earlier one by its message.
        Harness.waitUntil("the second activation") { ShadowDialog.getLatestDialog()?.isShowing == true && dialogMessage() != "Kích hoạt gói Siêu VIP cộng tác viên thành công" }
        assertEquals("Tin rao đã được kích hoạt gói Siêu VIP cộng tác viên", dialogMessage())
    }

    @Test
    fun postingChecksEveryFieldAndResetEmptiesTheForm() {
        val a = Harness.launch(DangTinRaoVatActivity::class.java)
        idle()
        // Each dependent selector refuses to open until the one before it is set, and a toast
        // names the missing choice.
        click(a, R.id.layoutLoaiBDS)
        assertEquals("Vui lòng chọn loại giao dịch", toast())
        click(a, R.id.layoutQuanHuyen)
        assertEquals("Vui lòng chọn thành phố", toast())
        click(a, R.id.layoutDuongPho)
        assertEquals("Vui lòng chọn quận huyện", toast())
        // The project selector also needs the district.
        click(a, R.id.layoutDuAn)
        assertEquals("Vui lòng chọn quận huyện", toast())
        click(a, R.id.layoutNgayHetHan)
        // Yesterday is refused, and the date label stays empty.
        setDate(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) })
        assertEquals("Ngày hết hạn của tin đăng phải bắt buộc lớn hơn hiện tại.", toast())
        assertEquals("", text(a, R.id.tvNgayHetHan))

        // The count of guest ads before the failed attempts, to show none was posted.
        val ads = store.adsOf(null).size
        type(a, R.id.edTieuDe, "Bán nhà")
        type(a, R.id.edNoiDung, "Nhà đẹp")
        type(a, R.id.edLinkYoutube, "youtu.be/x")
        click(a, R.id.tvDangTin)
        // Title, body and video link each have a length range, which the error texts state.
        assertEquals(listOf("Hãy nhập họ tên", "Hãy nhập số điện thoại", "Hãy nhập tiêu đề (10 - 100 ký tự)", "Nội dung từ 20 ký tự đến 4000 ký tự", "Link video từ 20 ký tự đến 4000 ký tự"),
            listOf(R.id.edHoTen, R.id.edPhone, R.id.edTieuDe, R.id.edNoiDung, R.id.edLinkYoutube).map { tv(a, it).error?.toString() })
        assertTrue(listOf(R.id.tvLoaiGiaoDichError, R.id.tvLoaiBDSError, R.id.tvThanhPhoError, R.id.tvQuanHuyenError).all { a.findViewById<View>(it).visibility == View.VISIBLE })
        // This link has 27 characters, past the 20-character minimum, so it fails on its format
        // instead of its length.
        type(a, R.id.edLinkYoutube, "www.youtube.com/watch?v=abc")
        click(a, R.id.tvDangTin)
        assertEquals("Link video sai định dạng", tv(a, R.id.edLinkYoutube).error)
        Harness.settle()
        assertEquals(ads, store.adsOf(null).size)

        fillRequired(a, "Cho thuê văn phòng phố Hàng Bài")
        // Filling the required selectors hides their error labels again.
        assertTrue(listOf(R.id.tvLoaiGiaoDichError, R.id.tvLoaiBDSError, R.id.tvThanhPhoError, R.id.tvQuanHuyenError).all { a.findViewById<View>(it).visibility == View.GONE })
        type(a, R.id.edHoTen, "Khách"); type(a, R.id.edPhone, "0905000111")
        addPhoto(a, "one.jpg", 0xFF808080.toInt())
        // Reset puts each selector back to its prompt text and empties the text fields.
        click(a, R.id.tvNhapLai)
        assertEquals(listOf("Chọn loại giao dịch", "Chọn loại BĐS", "Chọn thành phố", "Chọn quận huyện", "", "", ""),
            listOf(R.id.tvLoaiGiaoDich, R.id.tvLoaiBDS, R.id.tvThanhPho, R.id.tvQuanHuyen, R.id.edTieuDe, R.id.edHoTen, R.id.edPhone).map { text(a, it) })
        // the photos are gone but the add tile stays, so photos can be added again
        assertEquals(listOf(""), a.lsImages)
        addPhoto(a, "two.jpg", 0xFF404040.toInt())
        assertEquals(2, a.lsImages.size)

        // a signed-in user's contact block is hidden, and reset keeps their phone
        Harness.login("nguyenvana")
        val m = Harness.launch(DangTinRaoVatActivity::class.java)
        idle()
        click(m, R.id.tvNhapLai)
        // For a signed-in user, reset keeps the account's phone in the hidden contact field.
        assertEquals("0912345678", text(m, R.id.edPhone))
    }

    @Test
    fun postFromAnInventoryItemStartsFilledFromIt() {
        Harness.login("tranthibinh")
        val token = MyAppication.instance!!.userLogin!!.token
        // Takes the first item of the account's ware-house listing over HTTP and gives it to the
        // detail screen as JSON text.
        val item = org.json.JSONObject(http("GET", "api/account/ware-house?token=$token&pageNumber=1&pageSize=20")).getJSONArray("data").getJSONObject(0)
        val detail = Harness.launch(DetailWareHouseActivity::class.java, Intent().putExtra(DetailWareHouseActivity.WAREHOUSE_TAG, item.toString()))
        click(detail, R.id.layoutDangTin)
        val a = Harness.launch(DangTinRaoVatActivity::class.java, shadowOf(detail).nextStartedActivity)
        // The area is shown without its m2 suffix, and the selectors start filled from the item.
        assertEquals(listOf("Cần bán", "Bán căn hộ chung cư", "Hà Nội", "Quận Cầu Giấy", "Đường Cầu Giấy", item.getString("name"), item.getString("area").replace("m2", "").trim()),
            listOf(R.id.tvLoaiGiaoDich, R.id.tvLoaiBDS, R.id.tvThanhPho, R.id.tvQuanHuyen, R.id.tvDuongPho, R.id.edTieuDe, R.id.edDienTich).map { text(a, it) })
        click(a, R.id.tvDangTin)
        Harness.waitUntil("the post") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val ad = store.adsOf("tranthibinh").maxByOrNull { it["id"] as Int }!!
        // The ad is saved with the item's title, category 11, city 1, district 103 and street
        // 1031, matching the selections shown.
        assertEquals(listOf(item.getString("name"), 11, 1, 103, 1031), listOf(ad["name"], ad["catId"], ad["cityId"], ad["districtId"], ad["streetId"]))
    }

    @Test
    fun editMyAdStartsFromItsDetailKeepsServerPhotosUploadsNewOnesAndSaves() {
        Harness.launch(SplashActivity::class.java)                               // the app's start preloads the directions
        Harness.waitUntil("the direction list") { MyAppication.instance!!.lsDirections.isNotEmpty() }
        Harness.login("nguyenvana")
        // The controller is kept so that the list can be paused and resumed at the end.
        val listCtl = myAds("avtive"); val list = listCtl.get()
        Harness.waitUntil("my active ads") { Harness.screen(list).contains("Sông Hồng Park") }
        val old = store.adDetail(1)
        // The edit button on ad 1's row starts the edit screen.
        row(list, old["name"] as String).findViewById<View>(R.id.layoutSuaTin).performClick(); idle()
        val e = Harness.launch(EditTinRaoVatActivity::class.java, shadowOf(list).nextStartedActivity)
        // The edit screen loads the ad's detail, so the body text must appear before checking.
        Harness.waitUntil("the ad's detail") { text(e, R.id.edNoiDung).isNotEmpty() }
        assertEquals(listOf("Cần bán", "Bán căn hộ chung cư", "Hà Nội", "Quận Cầu Giấy", old["name"], old["body"], old["unit"]),
            listOf(R.id.tvLoaiGiaoDich, R.id.tvLoaiBDS, R.id.tvThanhPho, R.id.tvQuanHuyen, R.id.edTieuDe, R.id.edNoiDung, R.id.tvUnit).map { text(e, it) })
        // price, directions and map position are shown as saved and sent back unchanged
        assertEquals(listOf("3", "Đông Nam", "Đông Nam"), listOf(R.id.edGia, R.id.tvHuongNha, R.id.tvHuongBanCong).map { text(e, it) })
        val serverPhotos = old["images"] as List<*>
        // The server's photos come first, and the add tile's empty entry is last.
        assertEquals(serverPhotos + "", e.lsImages)
        addPhoto(e, "new.jpg", 0xFF123456.toInt())
        // The new photo sits at index 0 of lsImages, yet the saved list has it after the server's
        // photos.
        val added = e.lsImages[0]
        type(e, R.id.edTieuDe, "Bán gấp căn hộ 2 phòng ngủ Sông Hồng Park")
        type(e, R.id.edSoPhong, "3")
        click(e, R.id.tvDangTin)
        Harness.waitUntil("the save") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Cập nhật tin rao thành công", dialogMessage())
        confirm()
        assertTrue(e.isFinishing)
        val now = store.adDetail(1)
        assertEquals("Bán gấp căn hộ 2 phòng ngủ Sông Hồng Park", now["name"])
        @Suppress("UNCHECKED_CAST") val more = now["moreInfo"] as Map<String, Any?>
        // The unchanged directions are sent back as 6.0 each and the new room count as 3.
        assertEquals(listOf(3, 6.0, 6.0), listOf(more["SoPhong"], more["Dicrection"], more["HuongBanCong"]))
        // Price, unit and position are sent back as they were: 3.0, "Tỷ", and lat 21.03 and lng
        // 105.82 as text.
        assertEquals(listOf(3.0, "Tỷ", "21.03", "105.82"), listOf(now["price"], now["unit"], now["lat"], now["lng"]))
        val photos = now["images"] as List<*>
        assertEquals(serverPhotos, photos.dropLast(1))
        assertArrayEquals(File(added).readBytes(), URL(photos.last() as String).readBytes())
        // back on my ads, the list reloads and shows the change
        listCtl.pause().resume(); Harness.waitUntil("the reloaded list") { Harness.screen(list).contains("Bán gấp căn hộ 2 phòng ngủ") }
    }

    @Test
    fun myAdsOpenUpgradeBumpDeleteAndRestoreEachConfirmed() {
        Harness.login("nguyenvana")
        val list = myAds("avtive").get()
        val a1 = store.adDetail(1)["name"] as String; val a2 = store.adDetail(2)["name"] as String
        Harness.waitUntil("my active ads") { Harness.screen(list).contains(a2) }
        assertEquals("Tin rao vặt", text(list, R.id.tvTitle))
        // This account starts with two active ads.
        assertEquals(2, rows(list))
        row(list, a1).performClick()
        // Tapping a row opens the detail screen with the ad id as its extra.
        assertEquals(1, shadowOf(list).nextStartedActivity.getIntExtra(DetailHomeActivity.ARTICLE_ID_TAG, 0))
        row(list, a2).findViewById<View>(R.id.layoutDangTinVIP).performClick()
        shadowOf(list).nextStartedActivity.let { assertEquals(listOf(DangTinVIPActivity::class.java.name, 2, a2), listOf(it.component!!.className, it.getIntExtra("rvid", 0), it.getStringExtra("rvname"))) }

        // bump the older one to the top: asked first, then it leads the list
        val older = list.lsTinRao.last().name!!
        // The older ad is the last row; every action here asks for confirmation in a dialog first.
        row(list, older).findViewById<View>(R.id.layoutCapNhatLenDau).performClick(); idle()
        assertEquals("Bạn có chắc chắn cập nhật tin rao vặt này không?", dialogMessage())
        confirm()
        // After the bump the list still has two rows, now with the older ad first.
        Harness.waitUntil("the bump") { toast() == "Tin rao đã được đưa lên đầu" && rows(list) == 2 }
        assertEquals(older, list.lsTinRao.first().name)

        // delete: "Hủy" keeps it, "Xóa" removes it on the server and from the list
        row(list, a2).findViewById<View>(R.id.layoutXoaTin).performClick(); idle()
        assertEquals("Bạn muốn xóa tin rao vặt này", dialogMessage())
        // Cancel leaves ad 2 on the server.
        confirm(DialogInterface.BUTTON_NEGATIVE); Harness.settle()
        assertNotNull(store.adDetail(2))
        row(list, a2).findViewById<View>(R.id.layoutXoaTin).performClick(); idle()
        confirm()
        Harness.waitUntil("the delete") { toast() == "Xóa tin rao thành công" && rows(list) == 1 }
        assertNull(store.adDetail(2))

        val expired = myAds("expired").get()
        val a3 = store.adDetail(3)["name"] as String
        Harness.waitUntil("my expired ads") { Harness.screen(expired).contains(a3) }
        assertEquals("Tin rao vặt hết hạn", text(expired, R.id.tvTitle))
        val r3 = row(expired, a3)
        // Expired rows show only delete among the three actions, and their edit button reads as
        // restore.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.layoutCapNhatLenDau, R.id.layoutDangTinVIP, R.id.layoutXoaTin).map { r3.findViewById<View>(it).visibility })
        assertEquals("Khôi phục", (r3.findViewById<TextView>(R.id.tvSuaTin)).text.toString())
        r3.findViewById<View>(R.id.layoutSuaTin).performClick(); idle()
        assertEquals("Bạn có chắc chắn khôi phục tin rao vặt này không?", dialogMessage())
        confirm()
        Harness.waitUntil("the restore") { toast() == "Khôi phục tin rao thành công" && !Harness.screen(expired).contains(a3) }
        // The restored ad is active again and has left the expired list.
        assertEquals(true, store.adsOf("nguyenvana").first { it["id"] == 3 }["active"])
    }

    @Test
    fun myAdsByStateFilteredPagedAndRefreshed() {
        // 22 posted ads plus the 3 the account already has active give 25: 20 on the first page
        // and 5 more on the second.
        postAds("tranthibinh", 22)
        Harness.login("tranthibinh")
        val svip = myAds("sieuvip").get()
        Harness.waitUntil("my super VIP ads") { rows(svip) == 2 }
        // The account's super VIP ads are ids 4 and 6, and their rows hide the delete action.
        assertEquals(setOf(4, 6), (0 until 2).map { svip.lsTinRao[it].id }.toSet())
        assertEquals(View.GONE, row(svip, svip.lsTinRao[0].name!!).findViewById<View>(R.id.layoutXoaTin).visibility)

        val list = myAds("avtive").get()
        Harness.waitUntil("page 1") { rows(list) == 20 }
        scrollToEnd(list)
        Harness.waitUntil("page 2") { rows(list) == 25 }
        // Scrolling past the end again loads nothing more, so the count stays at 25.
        scrollToEnd(list); Harness.settle()
        assertEquals(25, rows(list))

        click(list, R.id.imvFillter)
        val req = shadowOf(list).nextStartedActivityForResult
        // The filter screen is started for a result with LocTinDangActivity.FILTER_CODE.
        assertEquals(LocTinDangActivity.FILTER_CODE, req.requestCode)
        val f = Harness.launch(LocTinDangActivity::class.java, req.intent)
        click(f, R.id.layoutLoaiTin); choose("Còn hạn")
        click(f, R.id.layoutLoaiGiaoDich); choose("Cần bán")
        click(f, R.id.layoutLoaiBDS); choose("Bán nhà riêng")
        // Changing the transaction type clears the property type chosen before it.
        click(f, R.id.layoutLoaiGiaoDich); choose("Cho thuê")
        assertEquals(f.getString(R.string.title_chon_loai_bds), text(f, R.id.tvLoaiBDS))   // a sale type does not carry over
        click(f, R.id.layoutLoaiBDS); choose("Cho thuê văn phòng")
        type(f, R.id.edSearch, "Lê Lợi")
        click(f, R.id.tvSearch)
        assertTrue(f.isFinishing)
        // Handing the filter's result back makes the list reload with it, and only ad 5 matches.
        shadowOf(list).receiveResult(req.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        Harness.waitUntil("the filtered list") { rows(list) == 1 }
        assertEquals(5, list.lsTinRao[0].id)

        // an ad posted meanwhile (from elsewhere) shows after a pull to refresh
        postAds("tranthibinh", 1, "Văn phòng mới đường Lê Lợi", 24)
        // Category 24 and "Lê Lợi" in the subject make the new ad match the filter still in force,
        // so after the refresh it leads a list of two.
        pullToRefresh(list)
        Harness.waitUntil("the refresh") { rows(list) == 2 }
        assertEquals("Văn phòng mới đường Lê Lợi", list.lsTinRao[0].name)
    }

    @Test
    fun savedAdsPagedAndOpened() {
        Harness.login("nguyenvana")
        val token = MyAppication.instance!!.userLogin!!.token
        // Saves ads 1 to 22 to the wish list on the server directly.
        for (id in 1..22) http("POST", "api/account/update-wishlist?token=$token&raovatId=$id&action=add")
        val a = Harness.launch(DanhSachTinDaLuuActivity::class.java)
        // Pages hold 20 rows, and the first row is ad 22, the last one saved.
        Harness.waitUntil("page 1 of the saved ads") { rows(a) == 20 }
        assertEquals(store.adDetail(22)["name"], a.lsTinRao[0].subject)
        scrollToEnd(a)
        // Scrolling to the end loads the remaining two ads.
        Harness.waitUntil("page 2") { rows(a) == 22 }
        // Ad 1 is on page 2, and its row opens the detail screen with id 1.
        row(a, store.adDetail(1)["name"] as String).performClick()
        assertEquals(1, shadowOf(a).nextStartedActivity.getIntExtra(DetailHomeActivity.ARTICLE_ID_TAG, 0))
    }
}
