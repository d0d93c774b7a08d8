/*
 * Drives the account screens under Robolectric against the local server behind Harness, acting as
 * a user does: typing into fields, tapping views, answering dialogs and pickers, and passing
 * started activities on by hand. Each test opens a screen and waits until the server's answer
 * shows as a dialog, a toast, a field error or a finishing activity. It then checks the screen,
 * the logged-in user kept in MyAppication.instance.userLogin, and the records read back through
 * the Store that setUp takes before every test. The Activity extension helpers wrap the find,
 * type, tap and read-error steps. open follows the intent a screen has just started, after
 * checking its target class.
 */
package com.ralmeno.khonhadat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedDrawable
import com.ralmeno.khonhadat.activity.*
import com.ralmeno.khonhadat.adapter.HomeSaleAdapter
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/** Accounts: log in and out, registration, password recovery, activation, the member page and the profile. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Set in setUp before every test and read afterwards to check which users, passwords and mails
     * the server side recorded after a screen acted.
     */
    private lateinit var store: stubserver.Store

    @Before fun setUp() { store = Harness.server() }

    /**
     * The view type comes from the call site, as in v<TextView>(id), so a single helper serves
     * labels, fields and lists.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Sets the text directly on the TextView, which covers EditText fields too, and sends no key
     * events.
     */
    private fun Activity.type(id: Int, s: String) = v<TextView>(id).setText(s)
    /**
     * performClick runs the listener at once, and every tap is followed by Harness.settle(100)
     * before the caller checks anything.
     */
    private fun Activity.click(id: Int) { v<View>(id).performClick(); Harness.settle(100) }
    /**
     * Returns null when the field has no error set, which tests assert after a field has passed
     * its check.
     */
    private fun Activity.error(id: Int) = v<EditText>(id).error?.toString()
    /**
     * Robolectric's nextStartedActivity removes the intent it returns from its queue, so each
     * started activity can be read only once, and null comes back when none is left.
     */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity
    private fun <T : Activity> open(a: Activity, cls: Class<T>): T {
        // Fails unless the screen started exactly this class; the !! on component fails for an
        // implicit intent.
        val i = next(a); assertEquals(cls.name, i.component!!.className); return Harness.launch(cls, i)
    }

    /**
     * The most recently shown AlertDialog in this test according to Robolectric, or null if none
     * has been shown.
     */
    private fun lastDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
    /** Taps [id] and returns the message of the new dialog (an MFDialogFragment) the answer brings. */
    private fun Activity.answer(id: Int): String {
        // Keeps the previous dialog so that only a newer one counts; an answer still on screen
        // from an earlier tap would otherwise pass the check at once.
        val before = lastDialog(); click(id)
        // Needs a different instance that is also showing, because the answer comes after the
        // server replies and not during the tap itself.
        Harness.waitUntil("a dialog after a tap") { lastDialog().let { it != null && it !== before && it.isShowing } }
        // Reads only the message and leaves the dialog's buttons for the caller to press.
        return shadowOf(lastDialog()).message.toString()
    }

    /** Picks a city as the user does: the screen starts the picker, a row is tapped, the answer comes back. */
    private fun pickCity(a: Activity, trigger: Int, row: Int) {
        a.click(trigger)
        // The screen must start the picker for a result, and the request code has to equal
        // ChonTinhThanhActivity's constant for the answer to reach the right branch.
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE, req.requestCode)
        // Launches the picker with the very intent the screen sent, so any extras it set reach the
        // picker.
        val picker = Harness.launch(ChonTinhThanhActivity::class.java, req.intent)
        val list = picker.v<RecyclerView>(R.id.mRecyclerViewCity)
        // row is zero-based, so row 2 needs at least three laid-out rows before the tap.
        Harness.waitUntil("the cities") { list.childCount > row }
        list.getChildAt(row).performClick()
        // Tapping a row must finish the picker, whose result code and intent are then handed back
        // to the caller screen with receiveResult, as the platform would do.
        assertTrue(picker.isFinishing)
        shadowOf(a).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Answers the date picker the screen opened with [y]-[m]-[d]; returns the date it opened on. */
    private fun pickDate(a: Activity, trigger: Int, y: Int, m: Int, d: Int): Triple<Int, Int, Int> {
        a.click(trigger)
        // The cast fails if the tap opened any other kind of dialog.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Records the date the picker opened on before it is changed; the month is zero-based, so
        // March reads as 2.
        val opened = dialog.datePicker.let { Triple(it.year, it.month, it.dayOfMonth) }
        // updateDate takes a zero-based month: (2014, 2, 5) is 5 March 2014, which the screens
        // show as 05/03/2014.
        dialog.updateDate(y, m, d)
        // The positive button hands the chosen date to the screen's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Harness.settle(100)
        return opened
    }

    private fun login(user: String, password: String): Pair<LoginActivity, String?> {
        val a = Harness.launch(LoginActivity::class.java)
        // Only a dialog newer than this one counts as the answer to this login.
        val before = lastDialog()
        a.type(R.id.edUser, user); a.type(R.id.edPassword, password)
        a.click(R.id.tvDangNhap)
        // A good login finishes the screen and a refusal shows a dialog, so the condition accepts
        // either outcome.
        Harness.waitUntil("the login answer") { a.isFinishing || lastDialog().let { it != null && it !== before } }
        // Returns null on success and the refusal's message otherwise, which is why callers write
        // assertNull(login(...).second) for a good login.
        return a to if (a.isFinishing) null else shadowOf(lastDialog()).message.toString()
    }

    private fun memberPage(user: String, password: String = "matkhau123"): MemberActivity {
        val (a, refused) = login(user, password)
        // A refused login fails here, so a failure is reported at the login rather than on the
        // member page.
        assertNull(refused)
        val m = open(a, MemberActivity::class.java)
        // The page counts as loaded only once both labels show some text.
        Harness.waitUntil("the account details") { m.v<TextView>(R.id.tvName).text.isNotEmpty() && m.v<TextView>(R.id.tvDoiNhom).text.isNotEmpty() }
        return m
    }

    private fun http(method: String, path: String): String {
        // Calls the server the app uses directly, bypassing the screens, to set up state or read
        // it.
        val c = URL("http://127.0.0.1:${Harness.port}/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        // HttpURLConnection throws from inputStream for a status of 400 or above, which fails the
        // test.
        return c.inputStream.use { String(it.readBytes()) }
    }

    @Test
    fun loginChecksFieldsShowsTheServersRefusalAndOpensTheMemberPage() {
        val a = Harness.launch(LoginActivity::class.java)
        // A password of only spaces is treated as empty: the screen answers with a toast and
        // userLogin stays null.
        a.type(R.id.edUser, "nguyenvana"); a.type(R.id.edPassword, "   ")
        a.click(R.id.tvDangNhap)
        assertEquals("Vui lòng điền đẩy đủ tên đăng nhập và mật khẩu", ShadowToast.getTextOfLatestToast())
        assertNull(MyAppication.instance!!.userLogin)

        // A wrong password comes back from the server as a dialog message and leaves the app
        // logged out.
        assertEquals("Mật khẩu không chính xác", login("nguyenvana", "saimatkhau").second)
        assertNull(MyAppication.instance!!.userLogin)

        val (ok, refused) = login("nguyenvana", "matkhau123")
        assertNull(refused)
        // A good login stores the user, with a token, on the application object.
        assertEquals("nguyenvana", MyAppication.instance!!.userLogin!!.username)
        assertNotNull(MyAppication.instance!!.userLogin!!.token)
        val m = open(ok, MemberActivity::class.java)
        // The name arrives in a server answer after the page has opened, so the check waits for
        // the exact text.
        Harness.waitUntil("the member's name") { m.v<TextView>(R.id.tvName).text.toString() == "Nguyễn Văn An" }
        // a member sees no collaborator menu
        assertEquals(View.GONE, m.v<View>(R.id.mRecyclerViewCongTacVien).visibility)
    }

    @Test
    fun memberPageShowsTheServersAccountAndWishListAndLogsOut() {
        // Home is launched first and kept open, so later steps can check its hearts as the wish
        // list and the login change.
        val main = Harness.launch(MainActivity::class.java)
        val sale = main.v<RecyclerView>(R.id.mRecyclerViewSale)
        Harness.waitUntil("the home lists") { sale.childCount > 0 }
        val (a, _) = login("tranthibinh", "matkhau123")
        val token = MyAppication.instance!!.userLogin!!.token
        // Takes the id of the second ad on Home; as the only saved ad it is what the later count
        // of exactly one favourited heart expects.
        val saved = (sale.adapter as HomeSaleAdapter).lsDatas!![1].id!!
        // Adds the ad to the wish list on the server directly, before the member page opens and
        // fetches the list.
        http("POST", "api/account/update-wishlist?token=$token&raovatId=$saved&action=add")

        val m = open(a, MemberActivity::class.java)
        // The expected package count is read from the server's JSON rather than fixed in the test;
        // the regex takes the first "total" number, and !! fails if none is present.
        val packs = Regex("\"total\":(\\d+)").find(http("GET", "api/account/packaged-invest?token=$token"))!!.groupValues[1]
        // the labels start at "0" in the layout and fill from three answers, so wait for each of them
        Harness.waitUntil("the account details") {
            m.v<TextView>(R.id.tvDoiNhom).text.toString() == "4" && m.v<TextView>(R.id.tvDichVuSuDung).text.toString() == packs &&
                m.v<TextView>(R.id.tvTaiKhoanChinh).text.toString() == "3,000,000"
        }
        val screen = Harness.screen(m)
        val u = store.user("tranthibinh")
        // The screen dump is passed as the failure message, so a failed check prints what was
        // shown.
        assertTrue(screen, screen.contains("Trần Thị Bình") && screen.contains("Quản lý"))
        assertEquals("3,000,000", m.v<TextView>(R.id.tvTaiKhoanChinh).text.toString())
        assertEquals("5,000,000", m.v<TextView>(R.id.tvTaiKhoanKichHoat).text.toString())
        // The referral label must show the stored refUrl unchanged, and the copy below must put
        // the same text on the clipboard.
        assertEquals(u["refUrl"], m.v<TextView>(R.id.tvMaGioiThieu).text.toString())

        // the wish list the member page fetched marks the saved ad on Home
        Harness.waitUntil("the saved heart on Home") {
            (0 until sale.childCount).count { shadowOf(sale.getChildAt(it).findViewById<ImageView>(R.id.imvFav).drawable).createdFromResId == R.drawable.ic_favorited } == 1
        }

        // copy the referral link
        m.click(R.id.btnCopy)
        // Reads the system clipboard from the application context; the copy button must leave
        // refUrl as its first item.
        val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(u["refUrl"], clip.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Coppied", ShadowToast.getTextOfLatestToast())

        // log out: confirm, the session ends, the hearts go and the page closes
        assertEquals(m.getString(R.string.title_thoat_khoi_he_thong), m.answer(R.id.imvLogout))
        // The positive button of the confirmation dialog is the one that logs out.
        lastDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Harness.settle(200)
        // Logging out clears the user, finishes the member page, and makes Home hide every heart
        // instead of only unfilling it.
        assertNull(MyAppication.instance!!.userLogin)
        assertTrue(m.isFinishing)
        Harness.waitUntil("the hearts gone on Home") { (0 until sale.childCount).all { sale.getChildAt(it).findViewById<View>(R.id.imvFav).visibility == View.GONE } }
    }

    @Test
    fun avatarFromGalleryAndCameraIsUploadedAndTheLoginEventReachesHome() {
        val main = Harness.launch(MainActivity::class.java)
        val homeAvatar = main.v<ImageView>(R.id.imvAvatar)
        // RoundedImageView keeps the picture as a RoundedDrawable over its source bitmap
        val shows = { res: Boolean -> (homeAvatar.drawable as? RoundedDrawable)?.let { (shadowOf(it.sourceBitmap).createdFromResId == R.drawable.ic_user) == res } ?: false }
        Harness.waitUntil("the default avatar on Home") { shows(true) }
        val m = memberPage("tranthibinh")
        // The account starts with no avatar, so the first upload can be told apart from the
        // second.
        assertNull(store.user("tranthibinh")["avatar"])

        // gallery: the picker hands back a content Uri whose bytes the screen copies and uploads
        m.click(R.id.imvAvatar)
        // In the chooser, item 1 starts the gallery and item 0 the camera, as the two flows here
        // use them.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        val gallery = shadowOf(m).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        // Robolectric's content resolver knows no media by itself, so this Uri is registered to
        // return the JPEG bytes built below.
        val uri = Uri.parse("content://media/external/images/media/7")
        // A 40×30 bitmap compressed as JPEG at quality 90 gives real image bytes for the screen to
        // copy and upload.
        val jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        shadowOf(m.contentResolver).registerInputStream(uri, ByteArrayInputStream(jpeg))
        shadowOf(m).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The success toast is what marks the gallery upload as finished.
        Harness.waitUntil("the gallery upload") { ShadowToast.getTextOfLatestToast() == "Đổi avatar thành công." }
        val first = store.user("tranthibinh")["avatar"]
        assertNotNull(first)
        // The stored avatar and the logged-in user's avatar must be equal, so the screen kept the
        // server's answer locally.
        assertEquals(first, MyAppication.instance!!.userLogin!!.avatar)
        // Home's picture must change while Home stays open, without being relaunched.
        Harness.waitUntil("the new avatar on Home") { shows(false) }

        // camera: asks for the permission first, then takes the picture the camera app returns
        m.click(R.id.imvAvatar)
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        // The camera item asks for the CAMERA permission first instead of starting the camera.
        val ask = shadowOf(m).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), ask.requestedPermissions)
        // Robolectric only records the request, so the grant and the result callback are delivered
        // here by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        m.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(m).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera answer carries a 20×20 bitmap in the data extra rather than a Uri.
        shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)))
        // The stored avatar must change again and differ from the one the gallery set.
        Harness.waitUntil("the camera upload") { store.user("tranthibinh")["avatar"].let { it != null && it != first } }

        // after logging out and in again, the login event alone brings the avatar back to Home
        m.answer(R.id.imvLogout)
        lastDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Logging out alone brings the default picture back to Home.
        Harness.waitUntil("the default avatar on Home") { shows(true) }
        assertNull(login("tranthibinh", "matkhau123").second)
        // Home is not relaunched here, so only the login event can restore the picture.
        Harness.waitUntil("the avatar on Home after login") { shows(false) }
    }

    @Test
    fun memberMenuRowsOpenTheirScreens() {
        val m = memberPage("tranthibinh")
        assertNotNull(m.supportActionBar)   // its toolbar, with the up arrow
        // Each menu row is paired with the screen its tap must start.
        val rows = listOf(R.id.layoutThongTinCaNhan to ThongTinCaNhanActivity::class.java, R.id.layoutTransaction to GiaoDichActivity::class.java,
            R.id.layoutNapTien to NapTienActivity::class.java, R.id.layoutSoTienDangXuLy to DanhSachRutTienActivity::class.java,
            R.id.layoutDoiNhom to TeamMembersActivity::class.java, R.id.layoutDichVuSuDung to DichVuDangSuDungActivity::class.java)
        // next(m) takes each started intent off the queue, so every row is checked against its own
        // start.
        for ((id, cls) in rows) { m.click(id); assertEquals(cls.name, next(m).component!!.className) }

        val listing = m.v<RecyclerView>(R.id.mRecyclerViewTinRaoVat)
        // Eight rows: rows 0 to 2 open posting with the row index as the ad type, rows 3 to 6 open
        // the ad list with a state string, and row 7 opens the saved ads.
        assertEquals(8, listing.childCount)
        for (i in 0 until 8) {
            listing.getChildAt(i).performClick()
            val it = next(m)
            when (i) {
                in 0..2 -> { assertEquals(DangTinRaoVatActivity::class.java.name, it.component!!.className); assertEquals(i, it.getIntExtra(DangTinRaoVatActivity.LOAI_TIN_TAG, -1)) }
                7 -> assertEquals(DanhSachTinDaLuuActivity::class.java.name, it.component!!.className)
                else -> { assertEquals(DanhSachTinRaoVatActivity::class.java.name, it.component!!.className)
                    // i - 3 maps rows 3 to 6 onto list positions 0 to 3; for example row 5 must
                    // send "sieuvip".
                    assertEquals(listOf("avtive", "vip", "sieuvip", "expired")[i - 3], it.getStringExtra(DanhSachTinRaoVatActivity.LOAI_TIN_TAG)) }
            }
        }

        val ctv = m.v<RecyclerView>(R.id.mRecyclerViewCongTacVien)
        // The eight collaborator rows in order, each checked by the class its tap starts.
        val screens = listOf(GiaoDichActivity::class.java, DoanhSoBanHangActivity::class.java, WareHouseResultActivity::class.java,
            TransferMoneyActivity::class.java, ChuyenDoiViTienActivity::class.java, RutTienActivity::class.java,
            ThongTinCongTacVienActivity::class.java, GuiHoTroActivity::class.java)
        // This account's collaborator menu is visible, unlike the member account in the first
        // test.
        assertEquals(View.VISIBLE, ctv.visibility)
        assertEquals(8, ctv.childCount)
        for ((i, cls) in screens.withIndex()) { ctv.getChildAt(i).performClick(); assertEquals(cls.name, next(m).component!!.className) }

        // Support sent after signing out on another screen asks to log in.
        val g = Harness.launch(GuiHoTroActivity::class.java)
        g.type(R.id.edTieuDe, "Hỏi về phí"); g.type(R.id.edNoiDung, "Phí đăng tin VIP là bao nhiêu?")
        // Posts the logout event directly while the support form stays open.
        com.ralmeno.khonhadat.custom.LoginEventsBus.instance.postLogoutAction()
        g.click(R.id.tvHoanThanh)
        // Sending after that logout starts LoginActivity instead of sending the request.
        assertEquals(LoginActivity::class.java.name, next(g).component!!.className)
    }

    @Test
    fun registerAMemberWithEveryCheckThenLogIn() {
        val login = Harness.launch(LoginActivity::class.java)
        login.click(R.id.tvDangKyTK)
        val r = open(login, MemberRegisterActivity::class.java)
        // An empty submit sets an error on each required text field and shows the city and gender
        // error labels in one pass.
        r.click(R.id.tvHoanThanh)
        assertEquals("Hãy điền tên đăng nhập (tối thiểu 6 ký tự)", r.error(R.id.edUsername))
        assertEquals("Hãy nhập mật khẩu (tối thiểu 6 ký tự)", r.error(R.id.edPassword))
        assertEquals("Hãy nhập chính xác Email để nhận thông báo từ website.", r.error(R.id.edEmail))
        assertEquals("Hãy nhập họ và tên!", r.error(R.id.edFullName))
        assertEquals("Hãy nhập địa chỉ!", r.error(R.id.edAddress))
        assertEquals("Hãy nhập điện thoại!", r.error(R.id.edPhone))
        assertEquals(View.VISIBLE, r.v<View>(R.id.tvCityError).visibility)
        assertEquals(View.VISIBLE, r.v<View>(R.id.tvGenderError).visibility)

        // " abc12 " is seven characters but five without the spaces, and the length error stays,
        // so the length is counted without them.
        r.type(R.id.edUsername, " abc12 "); r.type(R.id.edPassword, "bimat99"); r.type(R.id.edPasswordRe, "bimat98")
        r.type(R.id.edEmail, "moi@example.com"); r.type(R.id.edEmailRe, "khac@example.com")
        r.type(R.id.edFullName, "Vũ Thị Mới"); r.type(R.id.edAddress, "3 Trần Phú"); r.type(R.id.edPhone, "0911000111")
        r.click(R.id.tvHoanThanh)
        assertEquals("Hãy điền tên đăng nhập (tối thiểu 6 ký tự)", r.error(R.id.edUsername))
        // Mismatched repeat fields each get their own error.
        assertEquals("Nhập lại mật khẩu không chính xác", r.error(R.id.edPasswordRe))
        assertEquals("Nhập lại email chính xác", r.error(R.id.edEmailRe))

        // the name is taken: the server's refusal is shown
        r.type(R.id.edUsername, "nguyenvana"); r.type(R.id.edPasswordRe, "bimat99"); r.type(R.id.edEmailRe, "moi@example.com")
        r.click(R.id.layoutDoanhNghiep)
        // Row 2 of the city picker shows Đà Nẵng and ends up as city id 3 in the stored user
        // below.
        pickCity(r, R.id.edThanhPho, 2)
        assertEquals("Đà Nẵng", r.v<TextView>(R.id.edThanhPho).text.toString())
        // Spinner position 2 is stored as gender "Nữ"; the collaborator test below picks position
        // 1 and gets "Nam".
        r.v<Spinner>(R.id.spnGender).setSelection(2)
        // A taken username passes the form's checks and is refused by the server, so the answer
        // comes as a dialog.
        assertEquals("Tên đăng nhập đã tồn tại", r.answer(R.id.tvHoanThanh))

        r.type(R.id.edUsername, "vuthimoi")
        r.click(R.id.tvHoanThanh)
        // A successful registration finishes the form and starts the success screen.
        Harness.waitUntil("the registration") { r.isFinishing }
        val done = open(r, MemberRegisterSuccessActivity::class.java)
        val u = store.user("vuthimoi")
        assertEquals(listOf("Members", "Vũ Thị Mới", "moi@example.com", 3, "Nữ", "3 Trần Phú"), listOf(u["type"], u["fullname"], u["email"], u["cityId"], u["gender"], u["address"]))
        // The account type appears in no JSON answer, so it is read from the store by reflection;
        // this registration must store 2.
        assertEquals(2, accountType("vuthimoi"))
        // The last mail in the store's outbox must be addressed to the new account's email.
        assertEquals("moi@example.com", store.outbox().last().to)
        // "tại đây" leads to resending the activation mail
        clickLink(done.v(R.id.tvGuiLai))
        assertEquals(GuiLaiKichHoatActivity::class.java.name, next(done).component!!.className)

        // The new account can log in straight away.
        assertNull(login("vuthimoi", "bimat99").second)
        assertEquals("Members", MyAppication.instance!!.userLogin!!.type)
    }

    @Test
    fun registerACollaboratorWithIdCardDateAndReferrerThenLogIn() {
        val r0 = Harness.launch(MemberRegisterActivity::class.java)
        // The collaborator entry on the member form starts its own registration screen.
        r0.click(R.id.imvCongTacVien)
        val r = open(r0, CTVRegisterActivity::class.java)
        // An empty submit checks the referrer and identity-card fields as well as the fields the
        // member form has.
        r.click(R.id.tvHoanThanh)
        assertEquals("Bạn chưa nhập tài khoản người giới thiệu", r.error(R.id.edNguoiGioiThieu))
        assertEquals("Hãy nhập chính xác CMND/CCCD để xác minh thông tin.", r.error(R.id.edCMND))
        assertEquals("Hãy nhập chính xác ngày cấp CMND/CCCD để xác minh thông tin.", r.error(R.id.edNgayCap))
        assertEquals("Hãy nhập chính xác nơi cấp CMND/CCCD để xác minh thông tin.", r.error(R.id.edNoiCap))
        assertEquals("Hãy điền tên đăng nhập (tối thiểu 6 ký tự)", r.error(R.id.edUsername))
        assertEquals(View.VISIBLE, r.v<View>(R.id.tvCityError).visibility)
        assertEquals(View.VISIBLE, r.v<View>(R.id.tvGenderError).visibility)

        // The first opening starts ten years before the current year; choosing (2014, 2, 5) shows
        // 05/03/2014.
        val opened = pickDate(r, R.id.edNgayCap, 2014, 2, 5)
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 10, opened.first)
        assertEquals("05/03/2014", r.v<TextView>(R.id.edNgayCap).text.toString())
        // The second opening starts on the date picked before, in 2014; choosing (2015, 7, 15)
        // shows 15/08/2015, and this last value is the one stored.
        assertEquals(2014, pickDate(r, R.id.edNgayCap, 2015, 7, 15).first)
        assertEquals("15/08/2015", r.v<TextView>(R.id.edNgayCap).text.toString())

        r.type(R.id.edUsername, "ngoquangmoi"); r.type(R.id.edPassword, "ctvpass1"); r.type(R.id.edPasswordRe, "ctvpass1")
        r.type(R.id.edEmail, "ngoquang@example.com"); r.type(R.id.edEmailRe, "ngoquang@example.com")
        r.type(R.id.edFullName, "Ngô Quang"); r.type(R.id.edAddress, "8 Hùng Vương"); r.type(R.id.edPhone, "0933000222")
        r.type(R.id.edCMND, "001199000777"); r.type(R.id.edNoiCap, "Công an Hà Nội"); r.type(R.id.edNguoiGioiThieu, "nguyenvana")
        pickCity(r, R.id.edThanhPho, 0)
        r.v<Spinner>(R.id.spnGender).setSelection(1)
        // a referrer who is no collaborator is refused by the server
        assertEquals("Tài khoản người giới thiệu không tồn tại", r.answer(R.id.tvHoanThanh))
        // A refused registration leaves no user in the store.
        assertNull(store.user("ngoquangmoi"))

        r.type(R.id.edNguoiGioiThieu, "tranthibinh")
        r.click(R.id.tvHoanThanh)
        Harness.waitUntil("the registration") { r.isFinishing }
        val done = open(r, CTVRegisterSuccessActivity::class.java)
        val u = store.user("ngoquangmoi")
        assertEquals(listOf("Collaborators", "001199000777", "15/08/2015", "Công an Hà Nội", 1, "Nam"),
            listOf(u["type"], u["identity"], u["issuedDate"], u["issuedPlace"], u["cityId"], u["gender"]))
        // The referrer is stored as a nested map, and its username is read from it.
        assertEquals("tranthibinh", (u["refferalUser"] as Map<*, *>)["username"])
        clickLink(done.v(R.id.tvGuiLai))
        assertEquals(GuiLaiKichHoatActivity::class.java.name, next(done).component!!.className)

        val m = memberPage("ngoquangmoi", "ctvpass1")
        // Logged in, the new collaborator sees the collaborator menu.
        assertEquals(View.VISIBLE, m.v<View>(R.id.mRecyclerViewCongTacVien).visibility)
    }

    @Test
    fun forgotPasswordAndResendActivationCheckFieldsAndShowBothAnswers() {
        val login = Harness.launch(LoginActivity::class.java)
        login.click(R.id.tvQuenMatKhau)
        val f = open(login, ForgotPasswordActivity::class.java)
        f.click(R.id.tvHoanThanh)
        assertEquals("Bạn vui lòng nhập tên đăng nhập", f.error(R.id.edUsername))
        assertEquals("Hãy nhập địa chỉ email chính xác!", f.error(R.id.edEmail))
        f.type(R.id.edUsername, "nguyenvana"); f.type(R.id.edEmail, "sai@example.com")
        // A username and an email that do not belong together are refused with a general message.
        assertEquals("Có lỗi xảy ra, vui lòng thử lại", f.answer(R.id.tvHoanThanh))
        // The username error from the empty submit is gone once the field has text.
        assertNull(f.error(R.id.edUsername))
        // The refused request left the password unchanged.
        assertEquals("matkhau123", store.password("nguyenvana"))
        f.type(R.id.edEmail, "nguyenvana@example.com")
        assertEquals("Mật khẩu mới đã được gửi tới email của bạn. Bạn vui lòng kiểm tra email và làm theo hướng dẫn", f.answer(R.id.tvHoanThanh))
        // The store's new password must be the text the last mail ends with, and it must log in.
        val mailed = store.password("nguyenvana")
        assertTrue(store.outbox().last().body.endsWith(mailed))
        assertNull(login("nguyenvana", mailed).second)

        login.click(R.id.tvGuiLaiKichHoat)
        val g = open(login, GuiLaiKichHoatActivity::class.java)
        g.click(R.id.tvHoanThanh)
        assertEquals("Bạn vui lòng nhập tên đăng nhập", g.error(R.id.edUsername))
        assertEquals("Hãy nhập địa chỉ email chính xác!", g.error(R.id.edEmail))
        g.type(R.id.edUsername, "khongcoai"); g.type(R.id.edEmail, "nguyenvana@example.com")
        assertEquals("Có lỗi xảy ra, vui lòng thử lại", g.answer(R.id.tvHoanThanh))
        // The outbox size before the good request, so exactly one new mail is counted.
        val mails = store.outbox().size
        g.type(R.id.edUsername, "nguyenvana")
        assertEquals("Gửi lại email kích hoạt tài khoản thành công. Bạn vui lòng kiểm tra email và làm theo hướng dẫn", g.answer(R.id.tvHoanThanh))
        assertEquals(mails + 1, store.outbox().size)
    }

    @Test
    fun personalInfoIsEditedSavedAndComesBackFromTheServer() {
        val m = memberPage("nguyenvana")
        m.click(R.id.layoutThongTinCaNhan)
        val p = open(m, ThongTinCaNhanActivity::class.java)
        assertEquals("Nguyễn Văn An", p.v<TextView>(R.id.edHoTen).text.toString())
        // The stored birthday is shown as dd/MM/yyyy.
        assertEquals("05/03/1990", p.v<TextView>(R.id.tvNgaySinh).text.toString())
        assertEquals("nguyenvana@example.com", p.v<TextView>(R.id.tvEmail).text.toString())

        // A name of only spaces is refused like an empty one.
        p.type(R.id.edHoTen, "  ")
        p.click(R.id.tvCapNhat)
        assertEquals("Hãy nhập họ và tên", p.error(R.id.edHoTen))

        p.type(R.id.edHoTen, "Nguyễn Văn Ân"); p.type(R.id.edPhone, "0999888777"); p.type(R.id.edSkype, "an.skype")
        // Row 3 of the city picker shows Hải Phòng and is stored below as city id 4.
        pickCity(p, R.id.layoutThanhPho, 3)
        assertEquals("Hải Phòng", p.v<TextView>(R.id.tvThanhPho).text.toString())
        p.click(R.id.layoutGioiTinh)
        // The gender choice opens a popup window holding a list with two rows; tapping a row sets
        // the label and closes the popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val rows = popup.contentView.findViewById<RecyclerView>(R.id.mRecyclerViewCategory)
        Harness.waitUntil("the gender rows") { rows.childCount == 2 }
        rows.getChildAt(1).performClick()
        assertEquals("Nữ", p.v<TextView>(R.id.tvGioiTinh).text.toString())
        assertFalse(popup.isShowing)
        // The picker opens on the stored birthday, (1990, 2, 5), which is 5 March 1990; choosing
        // (1991, 6, 9) shows 09/07/1991.
        val opened = pickDate(p, R.id.layoutNgaySinh, 1991, 6, 9)
        assertEquals(Triple(1990, 2, 5), opened)
        assertEquals("09/07/1991", p.v<TextView>(R.id.tvNgaySinh).text.toString())

        // Saves with tvCapNhat2; the second account below saves with tvCapNhat, so both buttons
        // are used.
        assertEquals("Đổi thông tin thành công", p.answer(R.id.tvCapNhat2))
        val u = store.user("nguyenvana")
        // The server keeps the birthday as 1991-07-09T00:00:00, not in the dd/MM/yyyy form the
        // screen shows.
        assertEquals(listOf("Nguyễn Văn Ân", "0999888777", "an.skype", 4, "Nữ", "1991-07-09T00:00:00"),
            listOf(u["fullname"], u["phone"], u["skype"], u["cityId"], u["gender"], u["birthday"]))
        // The local user takes the saved values only after the server's profile answer arrives,
        // and its token must still be set afterwards.
        Harness.waitUntil("the saved profile back from the server") { MyAppication.instance!!.userLogin!!.birthday == "1991-07-09T00:00:00" }
        val me = MyAppication.instance!!.userLogin!!
        assertEquals(listOf("Nguyễn Văn Ân", 4, "Nữ"), listOf(me.fullname, me.cityId, me.gender))
        assertNotNull(me.token)

        // With no stored birthday the label is empty (its placeholder is a hint) and the profile saves.
        val c = memberPage("levancuong")
        c.click(R.id.layoutThongTinCaNhan)
        val q = open(c, ThongTinCaNhanActivity::class.java)
        assertEquals("", q.v<TextView>(R.id.tvNgaySinh).text.toString())
        q.type(R.id.edSkype, "cuong.skype")
        assertEquals("Đổi thông tin thành công", q.answer(R.id.tvCapNhat))
        // With no birthday chosen, the save leaves birthday null in the store rather than sending
        // the label's hint.
        assertEquals(listOf("cuong.skype", "Nam", null), store.user("levancuong")!!.let { listOf(it["skype"], it["gender"], it["birthday"]) })
    }

    @Test
    fun changePasswordChecksThenTheNewPasswordLogsIn() {
        val m = memberPage("nguyenvana")
        m.click(R.id.layoutThongTinCaNhan)
        val p = open(m, ThongTinCaNhanActivity::class.java)
        p.click(R.id.layoutChangePassword)
        val c = open(p, ChangePasswordActivity::class.java)
        c.click(R.id.tvHoanThanh)
        // An empty submit reports the missing current password.
        assertEquals("Hãy nhập mật khẩu hiện tại!", c.error(R.id.edOldPassword))
        c.type(R.id.edOldPassword, "saimatkhau"); c.type(R.id.edPassword, "ngan")
        c.click(R.id.tvHoanThanh)
        assertNull(c.error(R.id.edOldPassword))
        // A wrong current password passes the form's own checks; "ngan" has 4 characters, below
        // the 6 to 16 range, so only the new password is flagged.
        assertEquals("Mật khẩu từ 6 đến 16 ký tự", c.error(R.id.edPassword))
        c.type(R.id.edPassword, "matkhaumoi"); c.type(R.id.edPasswordRe, "matkhaukhac")
        c.click(R.id.tvHoanThanh)
        assertEquals("Nhập lại mật khẩu không chính xác!", c.error(R.id.edPasswordRe))
        c.type(R.id.edPasswordRe, "matkhaumoi")
        // The current password is checked by the server, so a wrong one comes back as a dialog and
        // the stored password stays as it was.
        assertEquals("Mật khẩu hiện tại không chính xác.", c.answer(R.id.tvHoanThanh))
        assertEquals("matkhau123", store.password("nguyenvana"))
        c.type(R.id.edOldPassword, "matkhau123")
        assertEquals("Đổi mật khẩu thành công", c.answer(R.id.tvHoanThanh))

        // After the change the old password is refused and the new one logs in.
        assertEquals("Mật khẩu không chính xác", login("nguyenvana", "matkhau123").second)
        assertNull(login("nguyenvana", "matkhaumoi").second)
    }

    private fun clickLink(t: TextView) {
        // Collects every ClickableSpan in the text together with the words it covers; the cast
        // fails if the text is not Spanned.
        val spans = (t.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java).map { s -> it.subSequence(it.getSpanStart(s), it.getSpanEnd(s)).toString() to s } }
        // Exactly one link, over "tại đây", is expected before anything is clicked.
        assertEquals(listOf("tại đây"), spans.map { it.first })
        // Calls the span's onClick directly with the TextView, in place of a touch on the link.
        spans[0].second.onClick(t)
    }

    /** The account type the server stored for [user] (not part of its JSON answers). */
    private fun accountType(user: String): Int {
        // Reads a private field by name through reflection; getDeclaredField sees only fields
        // declared on the object's own class, not inherited ones.
        fun Any.field(n: String): Any? = javaClass.getDeclaredField(n).apply { isAccessible = true }.get(this)
        // Goes from the store's field s to its users list and returns the accountType of the first
        // entry with a matching username; first throws NoSuchElementException if no entry matches.
        return (store.field("s")!!.field("users") as List<*>).first { it!!.field("username") == user }!!.field("accountType") as Int
    }
}
