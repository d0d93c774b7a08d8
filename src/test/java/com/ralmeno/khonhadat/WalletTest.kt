/*
 * Runs the wallet, withdrawal, transfer, team and sales trees, collaborator profile, support and
 * inventory screens under Robolectric against a local HTTP server. Each test first calls
 * Harness.server(), whose returned store it reads back for OTPs and support requests, then logs a
 * user in with Harness.login and opens one activity. It acts on views through the helpers below,
 * then polls with Harness.waitUntil until the asynchronous replies land. Finally it asserts on the
 * screen's text and on the server's stored user fields, so balances are checked where the server
 * keeps them. Worked balances: tranthibinh starts with 3,000,000 main and 5,000,000 active;
 * levancuong starts with 800,000 main and 2,000,000 active.
 */
package com.ralmeno.khonhadat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmeno.khonhadat.activity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/** The wallet, the collaborator network, the inventory and support, each run from its screen against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * Fails with a NullPointerException through !! when the store has no such user, so a mistyped
     * name stops the test at once.
     */
    private fun user(name: String) = stubserver.ApiServer.store().user(name)!!
    /**
     * Goes through Number before toLong, so the check holds whatever numeric type the store keeps
     * for the field.
     */
    private fun money(name: String, key: String = "money") = (user(name)[key] as Number).toLong()
    /**
     * Settles after launching, so the activity's first callbacks and posted work run before the
     * caller looks at its views.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null) = Harness.launch(cls, intent).also { Harness.settle() }
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * Gives null when the field shows no error; assertNull relies on this to prove an earlier
     * error was cleared.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<EditText>(id).error?.toString()

    /** The message of the newest alert dialog, once one with [what] in it shows. */
    private fun dialog(what: String): AlertDialog {
        // A lambda rather than a value, so each poll reads whichever dialog is newest at that
        // moment; it gives null while no alert dialog has been shown.
        val msg = { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() } }
        try {
            Harness.waitUntil("a dialog saying $what") { msg()?.contains(what) == true }
        } catch (e: AssertionError) { throw AssertionError(e.message + ", the dialog says " + msg()) }
        // This is the dialog that matched, as long as no newer one opened between the last poll
        // and this read.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Taps row [row] of the newest popup list (bank, wallet or filter picker). */
    private fun pickInPopup(row: Int) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The row index counts only the list's attached children, so it must be a row that is
        // already laid out.
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<RecyclerView>(R.id.mRecyclerViewCategory).getChildAt(row).performClick()
        // The popup closing confirms the tap reached a row listener, which picks the value and
        // dismisses.
        assertFalse(popup.isShowing)
    }

    /** The preloading the app's start does (banks among others), as Splash runs it. */
    private fun startApp() {
        open(SplashActivity::class.java)
        // Callers need the banks loaded before they open a screen that shows a saved or picked
        // bank.
        Harness.waitUntil("the bank list") { MyAppication.instance!!.lsBanks.isNotEmpty() }
    }

    /**
     * Depth first in child order; the first TextView whose text contains part wins, so part must
     * be specific enough to pick one row.
     */
    private fun textView(root: View, part: String): View? = when {
        root is TextView && root.text.contains(part) -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { textView(root.getChildAt(it), part) }.firstOrNull()
        else -> null
    }

    /** Taps the tree row showing [part] (the row, not its check box). */
    private fun tapRow(a: Activity, part: String) {
        var v: View = textView(a.window.decorView, part) ?: throw AssertionError("no row $part in " + Harness.screen(a))
        // Climbs from the label to the nearest ancestor with a click listener, so the row's own
        // handler runs and not the check box's.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun pickDate(a: Activity, layout: Int, cal: Calendar) {
        click(a, layout)
        val d = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar months start at 0, as DatePicker's do, so the fields pass through unchanged.
        d.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        // The positive button is what hands the chosen date to the screen's listener.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun post(path: String, form: String) {
        // Calls the server directly, bypassing the UI, to set up data quickly.
        val c = URL("http://127.0.0.1:${Harness.port}/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        // The server answers with a JSON body, and status 0 marks success.
        assertTrue(c.inputStream.bufferedReader().readText().contains("\"status\":0"))
    }

    /**
     * With n = 0 this is the current moment.
     */
    private fun daysAgo(n: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -n) }

    @Test
    fun transactionsArePagedAndFilteredBetweenTheChosenDates() {
        Harness.server()
        val token = Harness.login("tranthibinh").token
        repeat(21) { post("api/account/convert-wallet?token=$token", "password=matkhau123&Amount=50000") }
        val a = open(GiaoDichActivity::class.java)
        // The first page holds 20 rows, although 22 exist.
        Harness.waitUntil("page 1") { a.lsTransaction.size == 20 }
        assertEquals("1,950,000 đ", a.findViewById<TextView>(R.id.tvAmount).text.toString())
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerViewGiaoDich)
        Harness.waitUntil("the list laid out") { list.height > 0 }
        // A scroll far past the end reaches the last row, which makes the screen fetch page two.
        list.scrollBy(0, 1_000_000)
        // 21 conversions plus one top-up that was already stored; being the oldest, the top-up is
        // last.
        Harness.waitUntil("page 2") { a.lsTransaction.size == 22 }
        assertEquals("Nạp tiền vào tài khoản chính", a.lsTransaction.last().description)

        pickDate(a, R.id.layoutDateTo, daysAgo(10))
        // Only the old top-up is dated on or before ten days ago.
        Harness.waitUntil("rows up to 10 days ago") { a.lsTransaction.size == 1 }
        assertTrue(Harness.screen(a).contains("Nạp tiền vào tài khoản chính"))
        // A start of today after an end ten days back leaves no rows, and the empty-list label
        // shows.
        pickDate(a, R.id.layoutDateFrom, daysAgo(0))
        Harness.waitUntil("the empty range") { a.findViewById<View>(R.id.tvNoDta).visibility == View.VISIBLE }
        assertTrue(a.lsTransaction.isEmpty())
    }

    @Test
    fun topUpInstructionsNameTheLoggedInUser() {
        Harness.server()
        Harness.login("nguyenvana")
        val a = open(NapTienActivity::class.java)
        assertTrue(Harness.screen(a).contains("Nạp tiền vào tài khoản nguyenvana trên property.example"))
    }

    @Test
    fun withdrawalWithABankFromTheListIsStoredListedAndCancelled() {
        val store = Harness.server()
        Harness.login("levancuong")
        val a = open(RutTienActivity::class.java)
        click(a, R.id.tvNganHang)
        Harness.waitUntil("the bank list") { MyAppication.instance!!.lsBanks.isNotEmpty() }
        pickInPopup(1)
        assertTrue(a.findViewById<TextView>(R.id.tvNganHang).text.startsWith("BIDV"))
        type(a, R.id.edChiNhanh, "Chi nhánh Thủ Đức"); type(a, R.id.edTenTaiKhoan, "LE VAN CUONG")
        // Typing only a thousands separator leaves the amount field empty rather than holding a
        // lone comma.
        type(a, R.id.edSoTien, ",")                                              // separators alone are cleared
        assertEquals("", a.findViewById<TextView>(R.id.edSoTien).text.toString())
        type(a, R.id.edSoTaiKhoan, "12345678"); type(a, R.id.edSoTien, "100000")
        click(a, R.id.tvLayMaOTP)
        dialog("Mã OTP của bạn là")
        // The OTP is read from the server's store, because the dialog only announces it.
        type(a, R.id.edMaOTP, store.lastOtp("levancuong")!!)
        click(a, R.id.tvHoanThanh)
        dialog("Tạo lệnh rút tiền thành công")
        // 800,000 minus the 100,000 withdrawn.
        assertEquals(700000L, money("levancuong"))
        assertEquals("BIDV - Ngân hàng TMCP Đầu tư và Phát triển Việt Nam", user("levancuong")["bankName"])

        click(a, R.id.imvList)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(DanhSachRutTienActivity::class.java.name, next.component!!.className)
        val list = open(DanhSachRutTienActivity::class.java, next)
        Harness.waitUntil("the withdrawal row") { Harness.screen(list).contains("Mã lệnh: RT00001") }
        assertTrue(Harness.screen(list).contains("Chờ xử lý"))
        // The status icon on the pending row asks to cancel it; the positive button on the next
        // dialog confirms.
        list.findViewById<RecyclerView>(R.id.mRecyclerViewGiaoDich).getChildAt(0).findViewById<View>(R.id.imvStatus).performClick()
        dialog("Hủy lệnh rút tiền thành công").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Harness.waitUntil("the cancelled row") { Harness.screen(list).contains("Đã hủy") }
        // Cancelling returns the 100,000, giving back 800,000.
        assertEquals(800000L, money("levancuong"))
    }

    @Test
    fun savedBankIsLockedAndUsedForTheWithdrawal() {
        val store = Harness.server()
        startApp()
        Harness.login("tranthibinh")
        val a = open(RutTienActivity::class.java)
        val bank = a.findViewById<TextView>(R.id.tvNganHang)
        assertEquals("Vietcombank - Ngân hàng TMCP Ngoại thương Việt Nam", bank.text.toString())
        // A bank saved on the profile fills the field and disables it, so the picker cannot
        // replace it.
        assertFalse(bank.isEnabled)
        assertEquals("0071000123456", a.findViewById<TextView>(R.id.edSoTaiKhoan).text.toString())
        type(a, R.id.edSoTien, "500000")
        click(a, R.id.tvLayMaOTP)
        dialog("Mã OTP của bạn là")
        type(a, R.id.edMaOTP, store.lastOtp("tranthibinh")!!)
        click(a, R.id.tvHoanThanh)
        dialog("Tạo lệnh rút tiền thành công")
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvNganHangError).visibility)
        // 3,000,000 minus 500,000 on the main balance; the 500,000 moves into the withdrawWallet
        // field.
        assertEquals(2500000L, money("tranthibinh"))
        assertEquals(500000L, money("tranthibinh", "withdrawWallet"))
    }

    @Test
    fun withdrawalChecksTheFormAndShowsTheServerRefusal() {
        val store = Harness.server()
        Harness.login("levancuong")
        val a = open(RutTienActivity::class.java)
        // Submitting the empty form sets every field's error at once rather than stopping at the
        // first.
        click(a, R.id.tvHoanThanh)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvNganHangError).visibility)
        assertEquals("Bạn chưa nhập chi nhánh ngân hàng", error(a, R.id.edChiNhanh))
        assertEquals("Bạn chưa nhập chủ tài khoản", error(a, R.id.edTenTaiKhoan))
        assertEquals("Số tiền rút từ 50 nghìn đến 10 triệu", error(a, R.id.edSoTien))
        assertEquals("Bạn chưa nhập mã OTP", error(a, R.id.edMaOTP))

        click(a, R.id.tvNganHang)
        Harness.waitUntil("the bank list") { MyAppication.instance!!.lsBanks.isNotEmpty() }
        pickInPopup(0)
        type(a, R.id.edChiNhanh, "Hà Nội"); type(a, R.id.edTenTaiKhoan, "LE VAN CUONG"); type(a, R.id.edSoTaiKhoan, "1")
        type(a, R.id.edMaOTP, "000000")
        // 49,999 and 10,000,001 lie just outside the allowed range of 50,000 to 10,000,000, so
        // both keep the error.
        for (bad in listOf("49999", "10000001")) {
            type(a, R.id.edSoTien, bad); click(a, R.id.tvHoanThanh)
            assertEquals("Số tiền rút từ 50 nghìn đến 10 triệu", error(a, R.id.edSoTien))
        }
        // No OTP was ever requested, so the typed 000000 cannot match one.
        assertNull(store.lastOtp("levancuong"))
        type(a, R.id.edSoTien, "50000"); click(a, R.id.tvHoanThanh)
        // 50,000 is the lowest allowed amount, so the form passes and the refusal comes from the
        // server.
        assertNull(error(a, R.id.edSoTien))
        dialog("Mã OTP không đúng hoặc đã hết hạn")
        // The refused request leaves the 800,000 untouched.
        assertEquals(800000L, money("levancuong"))
    }

    @Test
    fun servicesInUseOpenTheWithdrawalDetailWhoseBankPopupFillsTheForm() {
        Harness.server()
        startApp()
        Harness.login("tranthibinh")
        val a = open(DichVuDangSuDungActivity::class.java)
        Harness.waitUntil("the packages") { a.lsPackages.size == 2 }
        a.findViewById<RecyclerView>(R.id.mRecyclerViewDichVuSuDung).getChildAt(0).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(RutTienDetailActivity::class.java.name, next.component!!.className)

        val d = open(RutTienDetailActivity::class.java, next)
        // checkInput both reports the result and shows the errors, which the next lines see.
        assertFalse(d.checkInput())
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tvNganHangError).visibility)
        assertEquals("Số tiền rút 50 nghìn đến 10 triệu", error(d, R.id.edSoTien))
        click(d, R.id.tvNganHang)
        pickInPopup(2)
        assertTrue(d.findViewById<TextView>(R.id.tvNganHang).text.startsWith("VietinBank"))
        // Picking a bank hides the bank error at once, before the form is checked again.
        assertEquals(View.GONE, d.findViewById<View>(R.id.tvNganHangError).visibility)
        type(d, R.id.edChiNhanh, "Sài Gòn"); type(d, R.id.edTenTaiKhoan, "TRAN THI BINH"); type(d, R.id.edSoTien, "200000")
        assertTrue(d.checkInput())
    }

    @Test
    fun convertingMovesMoneyFromTheMainToTheActiveWallet() {
        Harness.server()
        Harness.login("tranthibinh")
        val a = open(ChuyenDoiViTienActivity::class.java)
        type(a, R.id.edSoTien, "200000"); type(a, R.id.edPassword, "matkhau123")
        click(a, R.id.tvHoanThanh)
        dialog("Chuyển đổi ví thành công")
        // 3,000,000 minus 200,000 on main, and 5,000,000 plus 200,000 on active.
        assertEquals(2800000L, money("tranthibinh"))
        assertEquals(5200000L, money("tranthibinh", "activeWallet"))
    }

    @Test
    fun convertingChecksAmountAndPasswordAndShowsAWrongPassword() {
        Harness.server()
        Harness.login("tranthibinh")
        val a = open(ChuyenDoiViTienActivity::class.java)
        type(a, R.id.edPassword, "12345")
        click(a, R.id.tvHoanThanh)
        // An empty amount falls outside the range and gets the same message as an out-of-range
        // one.
        assertEquals("Số tiền chuyển đổi từ 50 nghìn đến 10 triệu", error(a, R.id.edSoTien))
        assertEquals("Nhập đúng mật khẩu đăng nhập", error(a, R.id.edPassword))
        // 20,000,000 is above the 10,000,000 limit.
        type(a, R.id.edSoTien, "20000000"); click(a, R.id.tvHoanThanh)
        assertEquals("Số tiền chuyển đổi từ 50 nghìn đến 10 triệu", error(a, R.id.edSoTien))
        type(a, R.id.edSoTien, "100000"); type(a, R.id.edPassword, "saimatkhau"); click(a, R.id.tvHoanThanh)
        dialog("Mật khẩu đăng nhập không chính xác")
        // The wrong password leaves the main balance at 3,000,000.
        assertEquals(3000000L, money("tranthibinh"))
    }

    @Test
    fun sendingMoneyFromTheActiveWalletWithAnOtp() {
        val store = Harness.server()
        Harness.login("tranthibinh")
        val a = open(TransferMoneyActivity::class.java)
        click(a, R.id.layoutChonNguonTien)
        // Row 1 of the source popup is the active account, as the label checked next confirms.
        pickInPopup(1)
        assertEquals(a.getString(R.string.title_tk_kich_hoat), a.findViewById<TextView>(R.id.tvTypeAccount).text.toString())
        // The OTP is requested before the other fields are filled, so the request does not depend
        // on them.
        click(a, R.id.tvLayMaOTP)
        dialog("Mã OTP của bạn là")
        type(a, R.id.edNguoiNhan, "levancuong"); type(a, R.id.edSoTien, "300000"); type(a, R.id.edLyDo, "Thưởng")
        type(a, R.id.edMaOTP, store.lastOtp("tranthibinh")!!)
        click(a, R.id.tvHoanThanh)
        dialog("Chuyển tiền thành công")
        // 300,000 leaves the active wallet and the main balance stays at 3,000,000; the
        // recipient's active wallet goes from 2,000,000 to 2,300,000.
        assertEquals(4700000L, money("tranthibinh", "activeWallet"))
        assertEquals(3000000L, money("tranthibinh"))
        assertEquals(2300000L, money("levancuong", "activeWallet"))
    }

    @Test
    fun sendingMoneyChecksTheFormAndShowsAnUnknownRecipient() {
        Harness.server()
        Harness.login("tranthibinh")
        val a = open(TransferMoneyActivity::class.java)
        click(a, R.id.tvHoanThanh)
        assertEquals("Nhập tên người nhận", error(a, R.id.edNguoiNhan))
        assertEquals("Nhập lý do", error(a, R.id.edLyDo))
        assertEquals("Số tiền chuyển từ 50 nghìn đến 10 triệu", error(a, R.id.edSoTien))
        assertEquals("Bạn chưa nhập mã OTP", error(a, R.id.edMaOTP))
        // The OTP is only one digit, yet the server reports the unknown recipient.
        type(a, R.id.edNguoiNhan, "khongcoai"); type(a, R.id.edLyDo, "Trả nợ"); type(a, R.id.edSoTien, "100000"); type(a, R.id.edMaOTP, "1")
        click(a, R.id.tvHoanThanh)
        dialog("Người nhận không tồn tại")
        // Nothing moves when the recipient is unknown.
        assertEquals(3000000L, money("tranthibinh"))
    }

    @Test
    fun teamIsATreeThatExpandsLevelByLevel() {
        Harness.server()
        Harness.login("tranthibinh")
        val a = open(TeamMembersActivity::class.java)
        // Each row reads as [level] username/name/join date.
        Harness.waitUntil("the first level") { Harness.screen(a).contains("[1] levancuong/Lê Văn Cường/2022-09-12") }
        assertTrue(Harness.screen(a).contains("[1] dangthiphuong"))
        // Deeper levels are not shown until their parent row is tapped.
        assertFalse(Harness.screen(a).contains("phamthidung"))
        tapRow(a, "[1] levancuong")
        assertTrue(Harness.screen(a).contains("[2] phamthidung/Phạm Thị Dung"))
        tapRow(a, "[2] phamthidung")
        assertTrue(Harness.screen(a).contains("[3] hoangvanem/Hoàng Văn Em"))
        // Tapping an open row collapses it, and deeper rows under it vanish with it.
        tapRow(a, "[1] levancuong")
        assertFalse(Harness.screen(a).contains("phamthidung"))
    }

    @Test
    fun salesNetworkIsATreeOfPackages() {
        Harness.server()
        Harness.login("tranthibinh")
        val a = open(DoanhSoBanHangActivity::class.java)
        // Rows read as [level] ID: id - P: id, then the owner's username.
        Harness.waitUntil("the first level") { Harness.screen(a).contains("[1] ID: 1 - P: 1 tranthibinh") }
        assertTrue(Harness.screen(a).contains("[1] ID: 5 - P: 5 tranthibinh"))
        // The trailing space keeps this from matching an ID such as 10 that starts with the same
        // digit.
        tapRow(a, "[1] ID: 1 ")
        assertTrue(Harness.screen(a).contains("[2] ID: 2 - P: 2 levancuong"))
        assertTrue(Harness.screen(a).contains("[2] ID: 3 - P: 3 dangthiphuong"))
        tapRow(a, "[2] ID: 2 ")
        assertTrue(Harness.screen(a).contains("[3] ID: 4 - P: 4 phamthidung"))
    }

    @Test
    fun collaboratorInfoShowsAndUploadsBothIdPhotos() {
        Harness.server()
        Harness.login("tranthibinh")
        val a = open(ThongTinCongTacVienActivity::class.java)
        val screen = Harness.screen(a)
        for (s in listOf("0987654321", "079188000123", "15/08/2015", "Công an TP Hồ Chí Minh", "TRAN THI BINH", "0071000123456", "Chi nhánh Sài Gòn"))
            assertTrue(s, screen.contains(s))
        click(a, R.id.tvCapNhat)
        // Updating with no photos chosen is refused before anything is sent.
        dialog("Vui lòng chọn đầy đủ ảnh mặt trước và mặt sau")

        // Front: from the gallery.
        click(a, R.id.layoutCMNDMatTruoc); Harness.settle(100)
        // Item 1 of the chooser opens the gallery, which starts an ACTION_GET_CONTENT request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val gallery = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val photo = File.createTempFile("cmnd", ".jpg").apply { writeBytes(jpeg()) }
        // The gallery's answer is a file Uri pointing at a real JPEG, so the screen can read it.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        click(a, R.id.tvCapNhat2)
        // One photo is still not enough, whichever update button is pressed.
        dialog("Vui lòng chọn đầy đủ ảnh mặt trước và mặt sau")

        // Back: from the camera, once its permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        click(a, R.id.layoutCMNDMatSau); Harness.settle(100)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val camera = shadowOf(a).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888)))
        assertTrue(a.anhMatTruoc.isNotEmpty() && a.anhMatSau.isNotEmpty())

        click(a, R.id.tvCapNhat)
        dialog("Cập nhật ảnh CMND/CCCD thành công")
        val u = user("tranthibinh")
        assertNotNull(u["identityImageFrontSide"]); assertNotNull(u["identityImageBackSide"])

        // A member with a referrer keeps their own phone; the referrer's shows beside the referrer.
        Harness.login("levancuong")
        val c = open(ThongTinCongTacVienActivity::class.java)
        // The phone field keeps the member's own number; the referrer's username and number fill
        // the two referrer fields.
        assertEquals(listOf("0903111222", "tranthibinh", "0987654321"),
            listOf(R.id.tvPhone, R.id.tvNguoiGioiThieu, R.id.tvSdtNguoiGioiThieu).map { c.findViewById<TextView>(it).text.toString() })
    }

    private fun jpeg() = java.io.ByteArrayOutputStream().also {
        // A small JPEG produced by the platform encoder, so decoding the chosen file works.
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it)
    }.toByteArray()

    @Test
    fun supportRequestIsStoredAfterBothChecks() {
        val store = Harness.server()
        Harness.login("tranthibinh")
        val a = open(GuiHoTroActivity::class.java)
        click(a, R.id.tvHoanThanh)
        assertEquals("Vui lòng nhập tiêu đề", error(a, R.id.edTieuDe))
        assertEquals("Vui lòng nhập nội dung", error(a, R.id.edNoiDung))
        type(a, R.id.edTieuDe, "Không rút được tiền"); click(a, R.id.tvHoanThanh)
        // The title error clears once a title is typed, while the empty content still blocks
        // sending.
        assertNull(error(a, R.id.edTieuDe))
        assertEquals("Vui lòng nhập nội dung", error(a, R.id.edNoiDung))
        // Nothing reaches the server until both checks pass.
        assertTrue(store.supportRequests().isEmpty())
        type(a, R.id.edNoiDung, "Lệnh rút tiền treo hai ngày")
        click(a, R.id.tvHoanThanh)
        dialog("Gửi yêu cầu hỗ trợ thành công").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Harness.waitUntil("the screen to close") { a.isFinishing }
        // Each request is stored as user, title and content, and exactly one exists.
        assertEquals(listOf("tranthibinh", "Không rút được tiền", "Lệnh rút tiền treo hai ngày"), store.supportRequests().single().toList())
    }

    @Test
    fun inventoryIsFilteredByTypeAndStatusAndAnItemOpensAndPrefillsAnAd() {
        Harness.server()
        Harness.login("tranthibinh")
        val a = open(WareHouseResultActivity::class.java)
        // Six items come back before any filter is applied.
        Harness.waitUntil("the inventory") { a.lsWareHouses.size == 6 }
        click(a, R.id.imvFillter)
        val req = shadowOf(a).nextStartedActivityForResult
        val f = open(WareHouseActivity::class.java, req.intent)
        click(f, R.id.layoutLoaiBDS)
        // Property type depends on the transaction type, and district depends on the city, so each
        // is refused with a toast until its parent is picked.
        assertEquals("Vui lòng chọn loại giao dịch", ShadowToast.getTextOfLatestToast())
        click(f, R.id.layoutQuanHuyen)
        assertEquals("Vui lòng chọn thành phố", ShadowToast.getTextOfLatestToast())
        click(f, R.id.layoutLoaiGiaoDich); pickInPopup(1)
        click(f, R.id.layoutTrangThai); pickInPopup(1)
        assertEquals("Còn hàng", f.findViewById<TextView>(R.id.tvTrangThai).text.toString())
        click(f, R.id.tvSearch)
        assertTrue(f.isFinishing)
        // The filter screen's result is handed back by hand, because Robolectric does not return
        // it between activities on its own.
        shadowOf(a).receiveResult(req.intent, shadowOf(f).resultCode, shadowOf(f).resultIntent)
        // Row 1 of each popup keeps three of the six items.
        Harness.waitUntil("the filtered inventory") { a.lsWareHouses.size == 3 }
        assertEquals(listOf("Căn hộ 2PN Sông Hồng Park cần bán gấp", "Nhà phố Quận 1 chính chủ ký gửi", "Đất nền Dĩ An gần trường học"),
            a.lsWareHouses.map { it.name })

        a.findViewById<RecyclerView>(R.id.mRecyclerViewNews).getChildAt(0).performClick()
        val detailIntent = shadowOf(a).nextStartedActivity
        val d = open(DetailWareHouseActivity::class.java, detailIntent)
        val screen = Harness.screen(d)
        // Shows Vietnamese number style, with a comma as the decimal mark.
        for (s in listOf("Căn hộ 2PN Sông Hồng Park cần bán gấp", "Còn hàng", "1,5%", "3,1 tỷ", "0909123456", "tranthibinh"))
            assertTrue(s, screen.contains(s))
        click(d, R.id.layoutDangTin)
        val postIntent = shadowOf(d).nextStartedActivity
        assertEquals(DangTinRaoVatActivity::class.java.name, postIntent.component!!.className)
        val p = open(DangTinRaoVatActivity::class.java, postIntent)
        assertEquals("Căn hộ 2PN Sông Hồng Park cần bán gấp", p.findViewById<TextView>(R.id.edTieuDe).text.toString())
        // The item's text arrives in the ad form wrapped as an HTML paragraph.
        assertEquals("<p>Căn hộ 2PN Sông Hồng Park cần bán gấp. Hàng ký gửi độc quyền, liên hệ để nhận thông tin chi tiết.</p>",
            p.findViewById<TextView>(R.id.edNoiDung).text.toString())
        assertEquals("Hà Nội", p.findViewById<TextView>(R.id.tvThanhPho).text.toString())
    }
}
