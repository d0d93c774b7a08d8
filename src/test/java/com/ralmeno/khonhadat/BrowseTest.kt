/*
 * Robolectric tests that drive the app's browsing screens against a local HTTP server run by
 * Harness, checking both what the screens show and what the server stored. Each test launches
 * activities through Harness, waits for asynchronous loads with Harness.waitUntil, and reads views
 * through helpers that walk the visible TextViews of RecyclerView rows. Expected counts are asked
 * of the server itself through count(), so assertions follow ads that postSaleAds adds during a
 * test. Navigation is checked by taking the next started intent from the opener's shadow and
 * launching its target by hand, and results go back through receiveResult. setUp assigns store
 * before every test.
 */
package com.ralmeno.khonhadat

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ralmeno.khonhadat.activity.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Browsing: home, sale and rent tabs, search, listing detail, projects, news, guides and the More tab. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * Handle on the server's data, used to check wish lists, subscribers and ad details directly
     * instead of through the screens.
     */
    private lateinit var store: stubserver.Store

    /**
     * JUnit runs this before every test, so store is set before any test body reads it.
     */
    @Before fun setUp() { store = Harness.server() }

    // ---- helpers ----
    private fun <T : View> View.v(id: Int): T = findViewById(id)
    /**
     * Typed findViewById whose type comes from the call site, so a wrong type fails with a
     * ClassCastException where the result is used, not here.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Walks the tree depth-first in child index order, so first() on the result is the first
     * visible text in layout order. A view that is not VISIBLE hides its whole subtree, and
     * EditTexts and buttons count because they are TextViews.
     */
    private fun allTexts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        // Blank texts are dropped, so an empty label never becomes a row's name; the next
        // non-blank text does.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { allTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
    /**
     * Only the children the RecyclerView currently has attached, not every adapter item, so counts
     * such as childCount == 20 depend on those rows having been laid out.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    /**
     * Matches by substring on any visible text of the row and returns the first match; on a miss,
     * the error lists every row's texts to show what was on screen.
     */
    private fun row(rv: RecyclerView, text: String): View =
        rows(rv).firstOrNull { allTexts(it).any { t -> t.contains(text) } } ?: throw AssertionError("no row with $text in ${rows(rv).map { allTexts(it) }}")
    /**
     * The first visible text of each row; a row with no visible text makes first() throw
     * NoSuchElementException.
     */
    private fun names(rv: RecyclerView) = rows(rv).map { allTexts(it).first() }
    /**
     * Takes the next started intent from the opener's shadow, which is a queue, so each call uses
     * up one start. The target class is checked, then launched with that same intent so its extras
     * reach the new screen.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        val i = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, i.component!!.className)
        return Harness.launch(cls, i)
    }
    /** Main's tab [page] (0 home, 1 sale, 2 rent, 3 projects, 4 more) as its pager holds it. */
    private fun Activity.tab(page: Int): View = v<ViewPager>(R.id.vpCategory).getChildAt(page)
    /**
     * Text of the most recent toast, so each check sees only the toast raised by the click just
     * before it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Waits for a showing alert dialog that is a different instance from [before], so a dialog
     * from an earlier step is not read again; null accepts any showing dialog. Then returns that
     * dialog's message.
     */
    private fun awaitDialog(before: android.app.Dialog?, what: String): String {
        Harness.waitUntil(what) { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before && it.isShowing } }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }
    /**
     * Only HTML passed to loadDataWithBaseURL is seen; a page loaded by URL would not show up
     * here.
     */
    private fun webHtml(w: WebView) = shadowOf(w).lastLoadDataWithBaseURL.data

    /** A pull-to-refresh gesture on the layout (down, drag 300dp, up). */
    private fun pull(srl: View) {
        // Density turns the dp offsets into pixels: with density 2, the moves land at 10 + 300 =
        // 310 and 10 + 600 = 610 px. The x position stays at 50 px.
        val d = srl.resources.displayMetrics.density
        // Down, two moves and an up are sent straight to the layout's dispatchTouchEvent, all
        // stamped with time 0.
        listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 150, MotionEvent.ACTION_MOVE to 300, MotionEvent.ACTION_UP to 300)
            .forEach { (a, y) -> srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 50f, 10 + y * d, 0)) }
    }
    /**
     * Scrolls far past any content so the list ends up at its bottom, which is where the paging
     * checks below expect the next page to be asked for.
     */
    private fun scrollToBottom(rv: RecyclerView) { rv.scrollBy(0, 1_000_000) }

    /** Taps the row [index] of the popup list the screen opens (at once, or once its list has come). */
    private fun popupPick(index: Int, expect: String? = null) {
        // The application's shadow keeps track of the latest popup window, whichever screen opened
        // it.
        val app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        // The popup can appear only after its choices have loaded, so this waits for it instead of
        // reading it at once.
        Harness.waitUntil("a popup") { app.latestPopupWindow?.isShowing == true }
        val p = app.latestPopupWindow
        // Every popup picker in these tests shows its choices in a RecyclerView with this id.
        val list = p.contentView.findViewById<RecyclerView>(R.id.mRecyclerViewCategory)
        // When given, [expect] must equal the row's first visible text, which guards against
        // tapping the wrong index.
        if (expect != null) assertEquals(expect, allTexts(list.getChildAt(index)).first())
        list.getChildAt(index).performClick()
        // Tapping a choice must close the popup.
        assertFalse(p.isShowing)
    }

    /** Opens the picker the screen started for a result, picks a row (or a type-ahead match) and hands the answer back. */
    private fun pick(a: Activity, trigger: Int, cls: Class<out Activity>, rowText: String? = null, typed: String? = null) {
        // The click must start the picker for a result, and the shadow records that start.
        a.v<View>(trigger).performClick()
        // Holds the intent the picker was started with; the same intent is passed back to
        // receiveResult so the opener sees the answer as the reply to it.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(cls.name, req.intent.component!!.className)
        val picker = Harness.launch(cls, req.intent)
        val list = picker.v<RecyclerView>(R.id.mRecyclerViewCity)
        Harness.waitUntil("${cls.simpleName} rows") { list.childCount > 0 }
        // A pull must clear the list at once; otherwise the later wait could pass on old rows and
        // tap one that is about to be replaced.
        pull(picker.v(R.id.mSwipeRefreshLayout)); assertEquals(0, list.childCount)   // no stale row to tap while it reloads
        Harness.waitUntil("${cls.simpleName} rows again") { list.childCount > 0 }
        // Type-ahead path: fills the search field, waits for suggestions and requires exactly one.
        // It then calls the item listener directly for position 0 with a null parent and view.
        if (typed != null) {
            val ed = picker.v<AutoCompleteTextView>(R.id.edSearch)
            ed.requestFocus(); ed.setText(typed)
            Harness.waitUntil("type-ahead for $typed") { ed.adapter.count > 0 }
            assertEquals(1, ed.adapter.count)
            ed.onItemClickListener.onItemClick(null, null, 0, 0L)
        } else row(list, rowText!!).performClick()
        // A choice must finish the picker.
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and data to the opener, which handles them as its
        // activity result.
        shadowOf(a).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** GET [path], or POST [form] to it, straight to the server stand-in. */
    private fun http(path: String, form: Map<String, String>? = null): String {
        // Talks to the server on the loopback address at Harness.port, without going through the
        // app.
        val c = URL("http://127.0.0.1:${Harness.port}/$path").openConnection() as HttpURLConnection
        // With a form the request becomes a POST. Values are URL-encoded as UTF-8 and keys are
        // sent as they are, so "a" to "b c" is written as "a=b+c"; without a form it is a plain
        // GET.
        if (form != null) c.apply { doOutput = true; setRequestProperty("Content-Type", "application/x-www-form-urlencoded") }
            .outputStream.use { o -> o.write(form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray()) }
        // Reading the body is what sends the request; an error status makes inputStream throw
        // IOException and fails the test.
        return c.inputStream.bufferedReader().readText()
    }
    /** Posts [n] more sale ads in Hà Nội as a guest, straight to the server, so that lists span pages. */
    private fun postSaleAds(n: Int) = repeat(n) {
        // Ads are numbered from 1, so postSaleAds(10) adds subjects ending "số 1 quận Cầu Giấy"
        // through "số 10 quận Cầu Giấy". No token is sent, so each one is posted without an
        // account.
        http("api/account/post-real-estate", mapOf("subject" to "Bán căn hộ thêm số ${it + 1} quận Cầu Giấy", "typeId" to "1",
            "categoryId" to "11", "cityId" to "1", "districtId" to "103", "name" to "Khách", "mobile" to "0900000000", "price" to "2", "unit" to "Tỷ"))
    }
    /**
     * Reads the first "totalCount" number in the search reply, for example
     * count("typeId=1&cityId=1"); the !! fails the test if the reply has none.
     */
    private fun count(query: String) = Regex("\"totalCount\":(\\d+)").find(http("api/search-all?$query"))!!.groupValues[1].toInt()

    /**
     * Returns only once the home tab's news list has rows, so callers can read the home tab
     * straight away.
     */
    private fun launchMain(): MainActivity {
        val main = Harness.launch(MainActivity::class.java)
        val home = main.tab(0)
        Harness.waitUntil("the home lists") { home.v<RecyclerView>(R.id.mRecyclerViewNews).childCount > 0 }
        return main
    }

    // ---- home ----
    @Test
    fun homeListsRefreshAndOpenCitiesListingsNewsTabsAndAccount() {
        val main = launchMain()
        val home = main.tab(0)
        val cities = home.v<RecyclerView>(R.id.mRecyclerViewCities)
        // The city tiles must appear in exactly this order.
        assertEquals(listOf("Hà Nội", "Hồ Chí Minh", "Đà Nẵng", "Hải Phòng", "Cần Thơ", "Bình Dương"), names(cities))
        // The tile's label is the server's ad count for the city followed by " tin".
        assertTrue(allTexts(row(cities, "Hà Nội")).contains("${count("cityId=1")} tin"))
        // The home sale list holds at most 10 rows: 12 sale ads give 10 rows, 7 give 7.
        assertEquals(count("typeId=1").coerceAtMost(10), home.v<RecyclerView>(R.id.mRecyclerViewSale).childCount)
        assertEquals(listOf("Bán nhà mặt phố Đồng Khởi vị trí kinh doanh đắc địa", "Cho thuê căn hộ Đà Nẵng Ocean View nhìn biển",
            "Bán căn hộ Sài Gòn Riverside view sông 3 phòng ngủ"), names(home.v(R.id.mRecyclerViewSVip)))
        assertEquals(5, home.v<RecyclerView>(R.id.mRecyclerViewNews).childCount)

        // Pull to refresh reloads the lists from the server without doubling them.
        postSaleAds(1)
        // Refreshes right after a new sale ad is posted, so the new ad can only show up through
        // this pull.
        pull(home.v(R.id.mSwipeRefreshLayout))
        // The new ad's presence in the sale list is the sign that the refresh has finished.
        Harness.waitUntil("the refreshed home") { names(home.v(R.id.mRecyclerViewSale)).contains("Bán căn hộ thêm số 1 quận Cầu Giấy") }
        // Still six tiles after the refresh, so the reload replaced the list instead of appending
        // to it.
        assertEquals(6, home.v<RecyclerView>(R.id.mRecyclerViewCities).childCount)
        // The count is asked for again after the post, so the tile must now include the extra ad.
        assertTrue(allTexts(row(cities, "Hà Nội")).contains("${count("cityId=1")} tin"))

        // A listing, a news row.
        row(home.v(R.id.mRecyclerViewRent), "Cho thuê căn hộ Đà Nẵng").performClick()
        // The listing's id reaches the detail screen as the ARTICLE_ID_TAG int extra.
        assertEquals(12, shadowOf(main).nextStartedActivity.getIntExtra(DetailHomeActivity.ARTICLE_ID_TAG, 0))
        home.v<RecyclerView>(R.id.mRecyclerViewNews).getChildAt(0).performClick()
        val news = open(main, DetailNewsActivity::class.java)
        Harness.waitUntil("the article") { news.v<TextView>(R.id.tvName).text.startsWith("Giá căn hộ Hà Nội") }

        // The "more" arrows switch tabs; the avatar opens login while logged out.
        home.v<View>(R.id.imvMoreRent).performClick()
        // Each arrow moves the pager to its own tab: rent is page 2 and sale is page 1.
        assertEquals(2, main.v<ViewPager>(R.id.vpCategory).currentItem)
        home.v<View>(R.id.imvMoreSale).performClick()
        assertEquals(1, main.v<ViewPager>(R.id.vpCategory).currentItem)
        home.v<View>(R.id.imvAvatar).performClick()
        // No Harness.login in this test, so the avatar leads to LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A city tile: that city's listings, then its filter (city locked) narrows them.
        row(cities, "Hà Nội").performClick()
        // The tile opens the city screen, which is launched from the recorded intent so it
        // receives the city.
        val city = open(main, TinTheoTinhThanhActivity::class.java)
        val list = city.v<RecyclerView>(R.id.mRecyclerViewNews)
        Harness.waitUntil("Hà Nội's listings") { list.childCount > 0 }
        assertEquals("Hà Nội", city.v<TextView>(R.id.tvTitle).text.toString())
        // The city screen lists the city's sale ads only (typeId=1), and every one of them fits
        // without paging.
        assertEquals(count("typeId=1&cityId=1"), list.childCount)
        // Each row has some text ending with the city name.
        assertTrue(rows(list).all { allTexts(it).any { t -> t.endsWith("Hà Nội") } })
        city.v<View>(R.id.imvFillter).performClick()
        val req = shadowOf(city).nextStartedActivityForResult
        val filter = Harness.launch(SearchSaleRentActivity::class.java, req.intent)
        assertEquals("Hà Nội", filter.v<TextView>(R.id.tvThanhPho).text.toString())
        // Clears recorded starts so the null check below sees only what the city tap starts.
        shadowOf(filter).clearNextStartedActivities()
        // The filter came from the city screen with the city preset, so tapping the city field
        // must start nothing.
        filter.v<View>(R.id.layoutThanhPho).performClick()                      // the city is locked
        assertNull(shadowOf(filter).nextStartedActivity)
        // Index 2 is the rent entry and index 3 under it is office rental; popupPick checks both
        // labels before tapping.
        filter.v<View>(R.id.layoutLoaiGiaoDich).performClick(); popupPick(2, "Cho thuê")
        filter.v<View>(R.id.layoutLoaiBDS).performClick(); popupPick(3, "Cho thuê văn phòng")
        filter.v<View>(R.id.tvSearch).performClick()
        assertTrue(filter.isFinishing)
        // Delivers the filter's answer to the city screen as the reply to the intent it started.
        shadowOf(city).receiveResult(req.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // Waiting until no row starts with "Bán" shows that the old sale rows have been replaced,
        // not just that a row has arrived.
        Harness.waitUntil("the filtered list") { list.childCount > 0 && names(list).none { it.startsWith("Bán") } }
        assertEquals(listOf("Cho thuê văn phòng phố Tràng Tiền Hoàn Kiếm"), names(list))

        // Its "choose a transaction" check: the placeholder transaction is refused.
        city.v<View>(R.id.imvFillter).performClick()
        // Opens the filter again through the next result request the city screen recorded.
        val again = Harness.launch(SearchSaleRentActivity::class.java, shadowOf(city).nextStartedActivityForResult.intent)
        // Row 0 is the placeholder transaction, which the search refuses.
        again.v<View>(R.id.layoutLoaiGiaoDich).performClick(); popupPick(0)
        again.v<View>(R.id.tvSearch).performClick()
        assertEquals("Hãy chọn giao dịch", toast())
        // The refusal leaves the filter open.
        assertFalse(again.isFinishing)
    }

    @Test
    fun homeHeartSavesToTheWishListAndTheMarksComeBack() {
        // Logs the user in, so this test runs with an account and can check that user's wish list
        // in store.
        val user = Harness.login("nguyenvana")
        val main = launchMain()
        val home = main.tab(0)
        main.tab(0).v<View>(R.id.imvAvatar).performClick()
        // When logged in, the avatar opens MemberActivity instead of login.
        assertEquals(MemberActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        val sale = home.v<RecyclerView>(R.id.mRecyclerViewSale)
        // The heart is looked up inside the row that shows this project name.
        val heart = row(sale, "Sông Hồng Park").v<ImageView>(R.id.imvFav)
        assertEquals(View.VISIBLE, heart.visibility)
        // createdFromResId tells which drawable the heart shows: ic_favorites before saving,
        // ic_favorited after.
        assertEquals(R.drawable.ic_favorites, shadowOf(heart.drawable).createdFromResId)
        heart.performClick()
        // Null, so whichever dialog shows first is taken as the answer to the save.
        assertEquals("Lưu tin thành công", awaitDialog(null, "the save answer"))
        // The server's wish list for this user now holds ad 1 only.
        assertEquals(setOf(1), store.wishlistOf(user.username))
        // The row is found again on every poll, because the list may rebind its rows when the
        // marks come back.
        Harness.waitUntil("the saved mark") { shadowOf(row(sale, "Sông Hồng Park").v<ImageView>(R.id.imvFav).drawable).createdFromResId == R.drawable.ic_favorited }
        // Both sale headers stay visible after saving.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.tvSale, R.id.tvXemThem).map { home.v<View>(it).visibility })
        // Only the saved ad's heart changes; the other row keeps the empty heart.
        assertEquals(R.drawable.ic_favorites, shadowOf(row(sale, "Sài Gòn Riverside").v<ImageView>(R.id.imvFav).drawable).createdFromResId)

        // Saving it again: the server's refusal is shown.
        val first = ShadowAlertDialog.getLatestAlertDialog()
        row(sale, "Sông Hồng Park").v<View>(R.id.imvFav).performClick()
        assertEquals("Tin này đã có trong danh sách tin đã lưu", awaitDialog(first, "the refusal"))
        // The refused repeat leaves the wish list unchanged.
        assertEquals(setOf(1), store.wishlistOf(user.username))
    }

    // ---- sale and rent tabs ----
    @Test
    fun saleTabPagesRefreshesOpensAndFilters() {
        // Ten more sale ads push the sale list past one page of 20, so a second page is needed.
        postSaleAds(10)
        val main = launchMain()
        val sale = main.tab(1)
        val list = sale.v<RecyclerView>(R.id.mRecyclerViewNews)
        val total = count("typeId=1")
        // The first page holds 20 rows.
        Harness.waitUntil("page 1") { list.childCount == 20 }
        scrollToBottom(list)
        // The second page brings the list to the full total, which takes for granted that the
        // total is between 21 and 40.
        Harness.waitUntil("page 2") { list.childCount == total }
        assertTrue(names(list).none { it.startsWith("Cho thuê") })
        // A second scroll to the bottom, then settle, so any extra load would have time to finish
        // before the count is checked.
        scrollToBottom(list); Harness.settle()
        assertEquals(total, list.childCount)                                     // nothing more to load

        // Back to the top before pulling, since pull-to-refresh is done from the top of the list.
        list.scrollTo(0, 0)
        pull(sale.v(R.id.mSwipeRefreshLayout))
        // After the refresh only the first page is loaded again, 20 rows.
        Harness.waitUntil("the refreshed page 1") { list.childCount == 20 }
        // tvHuong shows the ad's direction.
        assertEquals("Tây Nam", row(list, "Sài Gòn Riverside").findViewById<TextView>(R.id.tvHuong).text.toString())
        row(list, "Đồng Khởi").performClick()
        // This row's ad id reaches the detail screen as the ARTICLE_ID_TAG extra.
        assertEquals(4, shadowOf(main).nextStartedActivity.getIntExtra(DetailHomeActivity.ARTICLE_ID_TAG, 0))

        // The filter reloads the list with the chosen property type and city.
        sale.v<View>(R.id.imvFillter).performClick()
        // The filter is started from MainActivity, which hosts the tab, so the result goes back to
        // main.
        val req = shadowOf(main).nextStartedActivityForResult
        val filter = Harness.launch(SearchSaleRentActivity::class.java, req.intent)
        // Opened from the sale tab, the filter comes preset to "Cần bán".
        assertEquals("Cần bán", filter.v<TextView>(R.id.tvLoaiGiaoDich).text.toString())
        filter.v<View>(R.id.layoutLoaiBDS).performClick(); popupPick(1, "Bán nhà riêng")
        pick(filter, R.id.layoutThanhPho, ChonTinhThanhActivity::class.java, "Hồ Chí Minh")
        filter.v<View>(R.id.tvSearch).performClick()
        shadowOf(main).receiveResult(req.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        // Between 1 and 19 rows tells the filtered list apart from a full unfiltered page of 20.
        Harness.waitUntil("the filtered sale list") { list.childCount in 1..19 }
        assertEquals(listOf("Bán nhà hẻm Phan Xích Long Phú Nhuận 3 tầng"), names(list))

        // The rent tab lists only rentals.
        val rent = main.tab(2).v<RecyclerView>(R.id.mRecyclerViewNews)
        Harness.waitUntil("the rent list") { rent.childCount > 0 }
        // The rent tab shows every rental ad, with no paging needed.
        assertEquals(count("typeId=2"), rent.childCount)
        assertTrue(names(rent).all { it.startsWith("Cho thuê") })
    }

    // ---- search ----
    @Test
    fun searchFormChecksPickersAndCountedPagedResults() {
        val s = Harness.launch(SearchActivity::class.java)
        // Each check reads the toast raised by the click just before it, because toast() returns
        // only the latest.
        s.v<View>(R.id.tvSearch).performClick(); assertEquals("Hãy chọn giao dịch", toast())
        // Property type and price range both need a transaction first and give the same message.
        s.v<View>(R.id.layoutLoaiBDS).performClick(); assertEquals("Vui lòng chọn loại giao dịch", toast())
        s.v<View>(R.id.layoutKhoangGia).performClick(); assertEquals("Vui lòng chọn loại giao dịch", toast())
        // Each location picker needs the level above it: district needs a city, and street and
        // project need a district.
        s.v<View>(R.id.layoutQuanHuyen).performClick(); assertEquals("Vui lòng chọn thành phố", toast())
        s.v<View>(R.id.layoutDuongPho).performClick(); assertEquals("Vui lòng chọn quận huyện", toast())
        s.v<View>(R.id.layoutDuAn).performClick(); assertEquals("Vui lòng chọn quận huyện", toast())
        // None of the refused taps started a screen.
        assertNull(shadowOf(s).nextStartedActivity)

        s.v<View>(R.id.layoutLoaiGiaoDich).performClick(); popupPick(1, "Cần bán")
        s.v<View>(R.id.layoutLoaiBDS).performClick(); popupPick(0, "Bán căn hộ chung cư")
        // Typing "ha noi" must bring exactly one suggestion, and choosing it sets the city field
        // to "Hà Nội".
        pick(s, R.id.layoutThanhPho, ChonTinhThanhActivity::class.java, typed = "ha noi")
        assertEquals("Hà Nội", s.v<TextView>(R.id.tvThanhPho).text.toString())
        pick(s, R.id.layoutQuanHuyen, ChonQuanHuyenActivity::class.java, typed = "cau giay")
        // Street and project pickers are used by row text instead of typing.
        pick(s, R.id.layoutDuongPho, ChonDuongPhoActivity::class.java, "Đường Cầu Giấy")
        pick(s, R.id.layoutDuAn, ChonDuAnActivity::class.java, "Sông Hồng Park")
        assertEquals(listOf("Quận Cầu Giấy", "Đường Cầu Giấy", "Chung cư Sông Hồng Park"),
            listOf(R.id.tvQuanHuyen, R.id.tvDuongPho, R.id.tvDuAn).map { s.v<TextView>(it).text.toString() })
        s.v<View>(R.id.layoutDienTich).performClick()
        popupPick(3, "50 - 80 m2")
        s.v<View>(R.id.layoutKhoangGia).performClick()
        popupPick(6, "3 - 5 tỷ")
        s.v<View>(R.id.layoutHuongNha).performClick()
        popupPick(1)
        // The keyword is entered with spaces around it.
        s.v<EditText>(R.id.edSearch).setText(" phòng ngủ ")
        s.v<View>(R.id.tvSearch).performClick()
        val i = shadowOf(s).nextStartedActivity
        // The extras must be exactly these ten string keys, since the map is built from keySet;
        // the keyword arrives trimmed.
        assertEquals(mapOf("typeId" to "1", "catId" to "11", "cityId" to "1", "districtId" to "103", "streetId" to "1031", "projectId" to "1",
            "price" to "106", "area" to "3", "keyword" to "phòng ngủ", "direction" to "1"), i.extras!!.keySet().associateWith { i.getStringExtra(it) })
        // The results screen is launched with the form's own intent.
        val r = Harness.launch(SearchResultActivity::class.java, i)
        val list = r.v<RecyclerView>(R.id.mRecyclerViewNews)
        Harness.waitUntil("the results") { list.childCount > 0 }
        assertEquals(listOf("Bán căn hộ 2 phòng ngủ chung cư Sông Hồng Park"), names(list))
        assertEquals("Tìm thấy 1 kết quả", r.v<TextView>(R.id.tvTotal).text.toString())
        // The phrase "tin phù hợp" must not appear on the results screen.
        assertFalse(Harness.screen(r).contains("tin phù hợp"))
        list.getChildAt(0).performClick()
        // The result's ad id is passed to the detail screen.
        assertEquals(1, shadowOf(r).nextStartedActivity.getIntExtra(DetailHomeActivity.ARTICLE_ID_TAG, 0))

        // A wide search spans pages; nothing found shows the empty state.
        postSaleAds(10)
        // Every search key is present but blank except typeId "1", which asks for all sale ads.
        val all = Intent().apply { listOf("typeId", "catId", "cityId", "districtId", "streetId", "projectId", "price", "area", "keyword", "direction").forEach { putExtra(it, if (it == "typeId") "1" else "") } }
        val wide = Harness.launch(SearchResultActivity::class.java, all)
        val wl = wide.v<RecyclerView>(R.id.mRecyclerViewNews)
        // The results page the same way the sale tab does, 20 at a time.
        Harness.waitUntil("page 1") { wl.childCount == 20 }
        // The total label uses the server count, not the number of loaded rows.
        assertEquals("Tìm thấy ${count("typeId=1")} kết quả", wide.v<TextView>(R.id.tvTotal).text.toString())
        scrollToBottom(wl)
        Harness.waitUntil("page 2") { wl.childCount == count("typeId=1") }
        // A copy of the wide search with only the keyword replaced by one that matches nothing.
        val none = Harness.launch(SearchResultActivity::class.java, Intent(all).putExtra("keyword", "không có tin nào như thế"))
        // tvNoDta becoming visible marks the empty state.
        Harness.waitUntil("the empty result") { none.v<View>(R.id.tvNoDta).visibility == View.VISIBLE }
        assertEquals("Tìm thấy 0 kết quả", none.v<TextView>(R.id.tvTotal).text.toString())
    }

    // ---- listing detail ----
    @Test
    fun listingDetailShowsTheAdTabsContactIntentsMapAndSaves() {
        // No login in this test so far, so ad 2 is viewed as a guest.
        val d = Harness.launch(DetailHomeActivity::class.java, Intent().putExtra(DetailHomeActivity.ARTICLE_ID_TAG, 2))
        Harness.waitUntil("the listing") { d.v<TextView>(R.id.tvName).text.isNotEmpty() }
        val screen = Harness.screen(d)
        listOf("Cho thuê căn hộ mini gần phố Kim Mã", "7 Triệu/tháng", "Diện tích: 35 m2", "Hà Nội", "Nguyễn Văn An", "0912345678",
            "nguyenvana@example.com", "Cho thuê căn hộ chung cư", "Hết hạn: ", "Cập nhật: ").forEach { assertTrue("$it in $screen", screen.contains(it)) }
        assertEquals("2", d.v<TextView>(R.id.tvMaTin).text.toString())
        // The save button is hidden while nobody is logged in.
        assertEquals(View.GONE, d.v<View>(R.id.layoutLuuTin).visibility)          // guests cannot save
        val wv = d.v<WebView>(R.id.wvContent)
        assertTrue(webHtml(wv).contains("Cho thuê căn hộ mini"))
        // Each section tab swaps the HTML in the one WebView: the furniture tab shows the
        // furniture text and the info tab brings the description back.
        d.v<View>(R.id.tvNoiThatFillter).performClick()
        assertTrue(webHtml(wv).contains("Đầy đủ nội thất"))
        d.v<View>(R.id.tvInfoFillter).performClick()
        assertTrue(webHtml(wv).contains("Cho thuê căn hộ mini"))

        // The map stand-in holds one marker at the ad's position.
        fun Any.field(n: String): Any = javaClass.getDeclaredField(n).apply { isAccessible = true }.get(this)
        // single() requires exactly one marker in the map's list.
        val pos = (d.field("mMap").field("markers") as List<*>).single()!!.field("position") as com.google.android.gms.maps.model.LatLng
        // The marker must sit at the lat and lng the server stored for ad 2, both read as text and
        // parsed as doubles.
        assertEquals(store.adDetail(2).let { it["lat"].toString().toDouble() to it["lng"].toString().toDouble() }, pos.latitude to pos.longitude)

        // Call, e-mail, Zalo.
        shadowOf(d.packageManager).addActivityIfNotPresent(ComponentName("dialer", "Dialer"))
        shadowOf(d.packageManager).addIntentFilterForActivity(ComponentName("dialer", "Dialer"), IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
        d.v<View>(R.id.layoutCallPhone).performClick()
        // Call opens the dialer with the ad's phone number.
        shadowOf(d).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:0912345678", it.dataString) }
        d.v<View>(R.id.layoutSendMail).performClick()
        // The mail intent arrives wrapped as EXTRA_INTENT of the started intent, which is a
        // chooser.
        val mail = shadowOf(d).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("nguyenvana@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Cho thuê căn hộ mini gần phố Kim Mã", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        d.v<View>(R.id.layoutZalo).performClick()
        // Zalo opens a web intent built from the ad's phone number.
        assertEquals("http://zalo.me/0912345678", shadowOf(d).nextStartedActivity.dataString)

        // An ad with no phone: the Zalo check.
        val token = Regex("\"token\":\"(\\w+)\"").find(http("api/account/login", mapOf("username" to "nguyenvana", "password" to "matkhau123")))!!.groupValues[1]
        // Posts an ad with this user's token but with no phone number and lat set to 0, and reads
        // back its new id.
        val id = Regex("\"raovatId\":(\\d+)").find(http("api/account/post-real-estate", mapOf("token" to token, "subject" to "Bán đất không số điện thoại",
            "typeId" to "1", "categoryId" to "15", "cityId" to "1", "districtId" to "105", "lat" to "0")))!!.groupValues[1].toInt()
        val np = Harness.launch(DetailHomeActivity::class.java, Intent().putExtra(DetailHomeActivity.ARTICLE_ID_TAG, id))
        Harness.waitUntil("the phone-less ad") { np.v<TextView>(R.id.tvName).text.isNotEmpty() }
        np.v<View>(R.id.layoutZalo).performClick()
        // Without a phone number, Zalo shows a toast and call starts nothing.
        assertEquals("Không tìm thấy số điện thoại", toast())
        np.v<View>(R.id.layoutCallPhone).performClick()
        assertNull(shadowOf(np).nextStartedActivity)
        // For this ad, posted with lat 0 and no lng, the map section is hidden.
        assertEquals(View.GONE, np.v<View>(R.id.layoutMap).visibility)

        // A logged-in user saves it.
        val user = Harness.login("tranthibinh")
        val m = Harness.launch(DetailHomeActivity::class.java, Intent().putExtra(DetailHomeActivity.ARTICLE_ID_TAG, 2))
        Harness.waitUntil("the listing") { m.v<TextView>(R.id.tvName).text.isNotEmpty() }
        m.v<View>(R.id.layoutLuuTin).performClick()
        // The dialog showing before the tap is passed in, so only the save's own answer is
        // accepted.
        assertEquals("Lưu tin thành công", awaitDialog(ShadowAlertDialog.getLatestAlertDialog(), "the save answer"))
        assertEquals(setOf(2), store.wishlistOf(user.username))
        // A logout is posted on the event bus while this screen stays open.
        com.ralmeno.khonhadat.custom.LoginEventsBus.instance.postLogoutAction()   // signed out on another screen
        m.v<View>(R.id.layoutLuuTin).performClick()
        // After that logout, save leads to login instead of saving.
        assertEquals(LoginActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)

        // An unknown ad: the server's message, and closing it closes the screen.
        val saved = ShadowAlertDialog.getLatestAlertDialog()
        // An id the server does not know; the screen shows the server's message in a dialog.
        val gone = Harness.launch(DetailHomeActivity::class.java, Intent().putExtra(DetailHomeActivity.ARTICLE_ID_TAG, 9999))
        assertEquals("Tin rao không tồn tại", awaitDialog(saved, "the refusal"))
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the dismiss run before checking that the screen is finishing.
        Harness.settle(100)
        assertTrue(gone.isFinishing)
    }

    // ---- projects ----
    @Test
    fun projectsTabHeaderFilterRefreshPagingAndDetailTabs() {
        val main = launchMain()
        val p = main.tab(3)
        // The project tab shows one project as a header (tvName1) and the rest in this list.
        val list = p.v<RecyclerView>(R.id.mRecyclerViewProject)
        Harness.waitUntil("the projects") { list.childCount > 0 }
        // The first project goes to the header and the list holds the next five.
        assertEquals("Chung cư Sông Hồng Park", p.v<TextView>(R.id.tvName1).text.toString())
        assertEquals(listOf("Khu đô thị Mễ Trì Xanh", "Căn hộ Sài Gòn Riverside", "Khu đô thị Thủ Đức Garden", "Đà Nẵng Ocean View", "Bình Dương Green City"), names(list))
        // Only five listed projects means the first page was short, so scrolling to the end must
        // load nothing.
        scrollToBottom(list); Harness.settle()                                   // page 1 was short: no more to load
        assertEquals(5, list.childCount)
        assertEquals("Chung cư Sông Hồng Park", p.v<TextView>(R.id.tvName1).text.toString())

        // The filter choice reloads both the header and the list.
        p.v<View>(R.id.imvFillter).performClick(); popupPick(2, "Khu đô thị mới")
        // The header's name changing shows the filtered reload has arrived.
        Harness.waitUntil("the filtered projects") { p.v<TextView>(R.id.tvName1).text.toString() == "Khu đô thị Mễ Trì Xanh" }
        assertEquals(listOf("Khu đô thị Thủ Đức Garden", "Bình Dương Green City"), names(list))
        // The pull must reload within the chosen filter, so the filtered list stays the same.
        pull(p.v(R.id.mSwipeRefreshLayout))
        Harness.settle()
        assertEquals(listOf("Khu đô thị Thủ Đức Garden", "Bình Dương Green City"), names(list))

        // The header opens the detail screen of the header project.
        p.v<View>(R.id.layoutProject0).performClick()
        val d = open(main, DetailProjectActivity::class.java)
        Harness.waitUntil("the project") { d.v<TextView>(R.id.tvName).text.toString() == "Khu đô thị Mễ Trì Xanh" }
        // The screen sets up a support action bar.
        assertNotNull(d.supportActionBar)   // its toolbar, with the up arrow
        assertTrue(Harness.screen(d).contains("Từ 8 tỷ/căn"))
        val wv = d.v<WebView>(R.id.wvContent)
        // Reads the seed file relative to the test's working directory and finds this project by
        // name.
        val seed = com.google.gson.JsonParser.parseString(java.io.File("stubs/server/seed.json").readText()).asJsonObject
            .getAsJsonArray("projects").map { it.asJsonObject }.first { it["name"].asString == "Khu đô thị Mễ Trì Xanh" }
        for ((tab, key) in listOf(R.id.tvViTriFillter to "location", R.id.tvTKMatBangFillter to "design", R.id.tvTienDoFillter to "progress", R.id.tvTongQuanFillter to "overview")) {
            d.v<View>(tab).performClick()
            // Each tab must show its seed section, with root-relative image paths made absolute,
            // for example src="/a.jpg" gets the host prefix.
            assertTrue(key, webHtml(wv).contains(seed[key].asString.replace("src=\"/", "src=\"https://listings.example/")))
        }
        val related = d.v<RecyclerView>(R.id.mRecyclerViewNews)
        // The related list holds the one ad linked to this project.
        assertEquals(listOf("Bán căn hộ khu đô thị Mễ Trì Xanh tầng trung"), names(related))
        related.getChildAt(0).performClick()
        // Tapping the related ad passes its id to the listing detail screen.
        assertEquals(17, shadowOf(d).nextStartedActivity.getIntExtra(DetailHomeActivity.ARTICLE_ID_TAG, 0))
    }

    // ---- news ----
    @Test
    fun newsHomeCategoryListAndArticleWithRelated() {
        val main = launchMain()
        // The news entry on the home tab opens NewsActivity.
        main.tab(0).v<View>(R.id.layoutTinTuc).performClick()
        val n = open(main, NewsActivity::class.java)
        val sections = n.v<RecyclerView>(R.id.mRecyclerView)
        Harness.waitUntil("the news sections") { sections.childCount > 0 }
        assertEquals("Tin tức", n.v<TextView>(R.id.tvTitle).text.toString())
        val shown = allTexts(sections)
        // Every listed section name must appear among the visible texts.
        listOf("Thị trường", "Chính sách", "Quy hoạch").forEach { assertTrue("$it in $shown", shown.contains(it)) }
        val pager = n.v<ViewPager>(R.id.vpTopNews)
        // The top-news pager has five pages in its adapter.
        assertEquals(5, pager.adapter!!.count)
        // The lazy match takes the first id and the subject after it from the category-root reply,
        // so [1] is the id and [2] the subject. [^"]+ requires a subject without quotes.
        val top = Regex("\"id\":(\\d+),.*?\"subject\":\"([^\"]+)\"").find(http("api/articles/category-root?catId=1"))!!.groupValues
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { allTexts(it).contains(top[2]) }.v<View>(R.id.layoutRoot).performClick()
        // The article id reaches the detail screen as DETAIL_NEW_TAG.
        assertEquals(top[1].toInt(), shadowOf(n).nextStartedActivity.getIntExtra(DetailNewsActivity.DETAIL_NEW_TAG, 0))
        // A row with more than one text is taken as an article row, not a section heading, and
        // must open an article.
        rows(sections).first { allTexts(it).size > 1 }.performClick()
        assertEquals(DetailNewsActivity::class.java.name, shadowOf(n).nextStartedActivity.component!!.className)

        // The section heading opens that category's list.
        row(sections, "Chính sách").performClick()
        val c = open(n, NewsCategoryActivity::class.java)
        val list = c.v<RecyclerView>(R.id.mRecyclerViewNews)
        Harness.waitUntil("the category list") { list.childCount > 0 }
        assertEquals("Chính sách", c.v<TextView>(R.id.tvTitle).text.toString())
        // The category holds two articles.
        assertEquals(2, list.childCount)
        list.getChildAt(0).performClick()
        val a = open(c, DetailNewsActivity::class.java)
        val related = a.v<RecyclerView>(R.id.mRecyclerViewNews)
        Harness.waitUntil("the article") { a.v<TextView>(R.id.tvName).text.isNotEmpty() && related.childCount > 0 }
        assertEquals("Chính sách", a.v<TextView>(R.id.tvTitle).text.toString())
        // The article body is loaded into the WebView as HTML.
        assertTrue(webHtml(a.v(R.id.wvContent)).contains("<p>"))
        // The related article's title is noted first, so the next screen can be checked against
        // it.
        val next = allTexts(related.getChildAt(0)).first()
        related.getChildAt(0).performClick()
        val b = open(a, DetailNewsActivity::class.java)
        Harness.waitUntil("the related article") { b.v<TextView>(R.id.tvName).text.toString() == next }
    }

    // ---- more tab ----
    @Test
    fun moreTabGuidesCategoriesPostAndNewsletter() {
        val main = launchMain()
        val more = main.tab(4)
        val guides = more.v<RecyclerView>(R.id.mRecyclerViewQuyDinh)
        // Exactly three guides are expected.
        Harness.waitUntil("the guides") { guides.childCount == 3 }
        row(guides, "Hướng dẫn đăng tin rao vặt").performClick()
        val g = open(main, DetailGuideActivity::class.java)
        assertEquals("Hướng dẫn đăng tin rao vặt", g.v<TextView>(R.id.tvTitle).text.toString())
        // The guide's body reaches the WebView as HTML.
        assertTrue(webHtml(g.v(R.id.wvContent)).contains("Bước 3: thêm ảnh"))

        val cats = more.v<RecyclerView>(R.id.mRecyclerView)
        Harness.waitUntil("the categories") { cats.childCount > 0 }
        row(cats, "Phong thủy nhà ở").performClick()
        val c = open(main, NewsCategoryActivity::class.java)
        // That category's screen lists two articles.
        Harness.waitUntil("that category's articles") { c.v<RecyclerView>(R.id.mRecyclerViewNews).childCount == 2 }
        // The row whose only text is "Phong thủy" is the group heading, which opens NewsActivity,
        // not a category list.
        rows(cats).first { allTexts(it) == listOf("Phong thủy") }.performClick()
        val n = open(main, NewsActivity::class.java)
        assertEquals("Phong thủy", n.v<TextView>(R.id.tvTitle).text.toString())
        more.v<View>(R.id.layoutDangTin).performClick()
        // Post ad opens DangTinRaoVatActivity.
        assertEquals(DangTinRaoVatActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Newsletter: the e-mail check, the subscription, the server's refusal of a repeat.
        val ed = more.v<EditText>(R.id.edEmail)
        // An address with nothing after "@" sets an error on the field; settle gives any request
        // time to finish before store is checked.
        ed.setText("khach@"); more.v<View>(R.id.tvSend).performClick(); Harness.settle()
        assertEquals("Nhập email đúng định dạng", ed.error.toString())
        assertTrue(store.subscribers().isEmpty())
        // Spaces and capitals are sent on purpose: store must hold the address trimmed and in
        // lowercase.
        ed.setText(" Khach@Example.com "); more.v<View>(R.id.tvSend).performClick()
        assertEquals("Đăng ký nhận tin thành công", awaitDialog(ShadowAlertDialog.getLatestAlertDialog(), "the subscription"))
        assertEquals(setOf("khach@example.com"), store.subscribers())
        // A successful subscription clears the field and its error.
        assertEquals("", ed.text.toString()); assertNull(ed.error)
        ed.setText("khach@example.com"); more.v<View>(R.id.tvSend).performClick()
        assertEquals("Email này đã đăng ký nhận tin", awaitDialog(ShadowAlertDialog.getLatestAlertDialog(), "the refusal"))
        // The refusal keeps the typed address in the field.
        assertEquals("khach@example.com", ed.text.toString())
    }
}
