/*
 * Shows the signed-in member's account screen. It wires a collapsing header, navigation rows and
 * two item lists, then starts four account requests. Every result comes back through getResponse,
 * which picks a branch by a substring of the request URL. The current user lives in
 * MyAppication.instance.userLogin, which this screen reads, replaces and clears. Changes are
 * broadcast on LoginEventsBus and WishListEventsBus. An avatar upload begins from the picker
 * dialog, comes back through chooseImagePath as a file path, and is confirmed in the
 * "upload-avatar" branch of getResponse.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.MemberMethodAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.LoadingDialog
import com.ralmeno.khonhadat.custom.LoginEventsBus
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.WishListEventsBus
import com.ralmeno.khonhadat.fragment.PickImageDialogFragment
import com.ralmeno.khonhadat.model.DSTinRao
import com.ralmeno.khonhadat.model.DSTinRaoResult
import com.ralmeno.khonhadat.model.PackageInvestResult
import com.ralmeno.khonhadat.model.TeamMember
import com.ralmeno.khonhadat.model.UserLogin
import com.ralmeno.khonhadat.network.ApiClient

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Member screen built on BaseActivity, whose request hooks (startRequest, getResponse, getError)
 * and image hook (chooseImagePath) it overrides to drive its own views.
 */
class MemberActivity : BaseActivity() {

    /**
     * The toolbar must be installed as the support action bar before the home-as-up flags can
     * apply. initUI runs after setContentView because it looks up views from that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        initUI()
    }

    private fun initUI() {
        // The toolbar's up arrow acts like the system back button.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Actionbar height
        var actionBarHeight = 0
        // If the theme does not resolve actionBarSize, actionBarHeight stays 0 and the threshold
        // below is larger by that amount.
        val tv = TypedValue()
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }
        // Scroll offset past which the collapsed title shows the name
        val height = 353f * resources.displayMetrics.widthPixels / 750f - actionBarHeight - 50

        // Posting the call delays the scroll until the view has been laid out, so the screen opens
        // at the top even if a child took focus and scrolled it.
        findViewById<NestedScrollView>(R.id.scrollView).post({
            findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0, 0)
        })

        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses. For example, on a 1080 px wide screen with a 168 px action bar,
                // height is 353*1080/750 - 168 - 50 ≈ 290.3, so tvName2 appears once the bar has
                // moved past about 291 px.
                if (Math.abs(verticalOffset) > height) {
                    findViewById<TextView>(R.id.tvName2).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvName2).visibility = View.GONE
                }
            }
        })

        findViewById<ImageView>(R.id.imvLogout).setOnClickListener {
            // Logout asks for confirmation first. The negative button does nothing, so cancelling
            // just closes the dialog.
            val dialog = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), getString(R.string.title_thoat_khoi_he_thong), getString(R.string.title_thoat), getString(R.string.title_cancel))
            dialog.setESDialogFragmentListener(object : MFDialogFragment.MFDialogFragmentListener {
                override fun positiveClick() {
                    // The shared user is cleared, listeners get a logout event and an empty wish
                    // list, and then this screen closes.
                    MyAppication.instance?.userLogin = null
                    LoginEventsBus.instance.postLogoutAction()
                    WishListEventsBus.instance.postWishListAction(ArrayList())
                    onBackPressed()
                }

                override fun negativeClick() {
                }
            })
            dialog.show(supportFragmentManager, "logout")

        }

        findViewById<LinearLayout>(R.id.layoutThongTinCaNhan).setOnClickListener {
            startActivity(Intent(this, ThongTinCaNhanActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.layoutTransaction).setOnClickListener {
            startActivity(Intent(this, GiaoDichActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.layoutNapTien).setOnClickListener {
            startActivity(Intent(this, NapTienActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.layoutSoTienDangXuLy).setOnClickListener {
            val intent = Intent(this, DanhSachRutTienActivity::class.java)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.layoutDoiNhom).setOnClickListener {
            val intent = Intent(this, TeamMembersActivity::class.java)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.layoutDichVuSuDung).setOnClickListener {
            val intent = Intent(this, DichVuDangSuDungActivity::class.java)
            startActivity(intent)

        }

        // The referral text is trimmed before copying, so padding or line breaks around it are not
        // copied.
        findViewById<Button>(R.id.btnCopy).setOnClickListener {
            val copyText = findViewById<TextView>(R.id.tvMaGioiThieu).text.toString()
            Utils.setClipboard(this, copyText.trim())
            showToast("Coppied")
        }

        // The picker only starts camera or gallery selection. The chosen file arrives later in
        // chooseImagePath, which uploads it.
        findViewById<RoundedImageView>(R.id.imvAvatar).setOnClickListener {
            val dialog = PickImageDialogFragment.newInstance()
            dialog.setPickImageListener(object : PickImageDialogFragment.PickImageListener {
                override fun chooseCamera() {
                    choosePhotoFromCamera()
                }

                override fun chooGallery() {
                    choosePhotoFromGallery()
                }
            })
            dialog.show(supportFragmentManager, "pick")
        }

        // Tin rao vat
        findViewById<RecyclerView>(R.id.mRecyclerViewTinRaoVat).setLayoutManager(LinearLayoutManager(this))
        // Nested scrolling is turned off so the list moves with the surrounding NestedScrollView
        // instead of scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.mRecyclerViewTinRaoVat), false)
        // The adapter pairs each name in list_ten_tin_rao_vat with the image at the same index of
        // list_anh_tin_rao_vat and reports taps by position.
        findViewById<RecyclerView>(R.id.mRecyclerViewTinRaoVat).adapter = MemberMethodAdapter(this, resources.getStringArray(R.array.list_ten_tin_rao_vat), resources.obtainTypedArray(R.array.list_anh_tin_rao_vat), object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // Positions 0 to 2 open the posting screen and pass the position as the post type.
                // Position 7 opens the saved list. Every other position opens the listing screen.
                if (position < 3) {
                    val intent = Intent(this@MemberActivity, DangTinRaoVatActivity::class.java)
                    intent.putExtra(DangTinRaoVatActivity.LOAI_TIN_TAG, position)
                    startActivity(intent)
                } else if (position == 7) {
                    val intent = Intent(this@MemberActivity, DanhSachTinDaLuuActivity::class.java)
                    startActivity(intent)
                }
                else {
                    val intent = Intent(this@MemberActivity, DanhSachTinRaoVatActivity::class.java)
                    // Positions here are offset by 3. For example, a tap on position 5 passes
                    // LIST_LOAI_TIN[2].
                    intent.putExtra(DanhSachTinRaoVatActivity.LOAI_TIN_TAG, DanhSachTinRaoVatActivity.LIST_LOAI_TIN[position - 3])
                    startActivity(intent)
                }
            }
        })

        // Only the exact type string "Collaborators" shows the extra section, its list and the
        // referral code with its copy button. Both branches hide layoutQuanLyKho.
        if (MyAppication.instance?.userLogin?.type == "Collaborators") {
            findViewById<LinearLayout>(R.id.layoutQuanLyKho).visibility = View.GONE
            findViewById<View>(R.id.viewCongTacVien).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTitleCongTacVien).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutCongTacVien1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutCongTacVien2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutCongTacVien3).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.mRecyclerViewCongTacVien).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCopy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvMaGioiThieuTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvMaGioiThieu).visibility = View.VISIBLE

            // Cong tac vien
            findViewById<RecyclerView>(R.id.mRecyclerViewCongTacVien).setLayoutManager(LinearLayoutManager(this))
            ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.mRecyclerViewCongTacVien), false)
            findViewById<RecyclerView>(R.id.mRecyclerViewCongTacVien).adapter = MemberMethodAdapter(this, resources.getStringArray(R.array.list_ten_cong_tac_vien), resources.obtainTypedArray(R.array.list_anh_cong_tac_vien), object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                    if (position == 0) { // Lich su giao dich
                        // performClick reuses the transaction row's listener, so both entries open
                        // the same screen.
                        findViewById<LinearLayout>(R.id.layoutTransaction).performClick()

                    } else if (position == 1) { // Doanh so ban hang
                        val intent = Intent(this@MemberActivity, DoanhSoBanHangActivity::class.java)
                        startActivity(intent)

                    } else if (position == 2) { // Quan ly kho
                        val intent = Intent(this@MemberActivity, WareHouseResultActivity::class.java)
                        startActivity(intent)

                    } else if (position == 3) { // Chuyen ve vi chinh
                        val intent = Intent(this@MemberActivity, TransferMoneyActivity::class.java)
                        startActivity(intent)

                    } else if (position == 4) { // Chuyen tien
                        val intent = Intent(this@MemberActivity, ChuyenDoiViTienActivity::class.java)
                        startActivity(intent)

                    } else if (position == 5) { // Yeu cau rut tien
                        val intent = Intent(this@MemberActivity, RutTienActivity::class.java)
                        startActivity(intent)

                    } else if (position == 6) { // Thong tin tai khoan
                        val intent = Intent(this@MemberActivity, ThongTinCongTacVienActivity::class.java)
                        startActivity(intent)

                    } else if (position == 7) { // Gui yeu cau ho tro
                        val intent = Intent(this@MemberActivity, GuiHoTroActivity::class.java)
                        startActivity(intent)

                    }
                }
            })
        } else {
            findViewById<LinearLayout>(R.id.layoutQuanLyKho).visibility = View.GONE
            findViewById<View>(R.id.viewCongTacVien).visibility = View.GONE
            findViewById<TextView>(R.id.tvTitleCongTacVien).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutCongTacVien1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutCongTacVien2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutCongTacVien3).visibility = View.GONE
            findViewById<RecyclerView>(R.id.mRecyclerViewCongTacVien).visibility = View.GONE
            findViewById<Button>(R.id.btnCopy).visibility = View.GONE
            findViewById<TextView>(R.id.tvMaGioiThieuTitle).visibility = View.GONE
            findViewById<TextView>(R.id.tvMaGioiThieu).visibility = View.GONE
        }

        // These four requests run independently. Each response returns to getResponse, which tells
        // them apart by URL, and the account detail is the one without a dedicated branch.
        makeApiRequest(ApiClient.getApiService(this).getAccountDetail(MyAppication.instance?.userLogin?.token), true)

        makeApiRequest(ApiClient.getApiService(this).getTeamMembers(MyAppication.instance?.userLogin?.token!!), false)

        makeApiRequest(ApiClient.getApiService(this).packagedInvest(MyAppication.instance?.userLogin?.token!!), false)

        // The saved-list result is not shown here. getResponse forwards it to WishListEventsBus.
        makeApiRequest(ApiClient.getApiService(this).getDSTinDaLuu(MyAppication.instance?.userLogin?.token!!, 1, 100), false)
    }

    override fun chooseImagePath(path: String) {
        super.chooseImagePath(path)

        val file = File(path)
        val part = MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))

        // The reply is handled by the "upload-avatar" branch of getResponse, which updates the
        // shared user and the avatar view.
        makeApiRequest(ApiClient.getApiService(this).uploadAvatar(MyAppication.instance?.userLogin?.token!!, part), true)
    }

    /**
     * Shows the loading overlay whenever a request starts. getResponse and getError hide it again.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    /**
     * The names are reloaded from the shared user on every resume, so changes made while another
     * screen was on top appear on return.
     */
    override fun onResume() {
        super.onResume()

        findViewById<TextView>(R.id.tvName).setText(MyAppication.instance?.userLogin?.fullname)
        findViewById<TextView>(R.id.tvName2).setText(MyAppication.instance?.userLogin?.fullname)
    }

    /**
     * Branches are tried in order and each one returns. A URL that matches none of the four
     * substrings falls through and is parsed as the full account detail.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE

        if (url.contains("upload-avatar")) {
            val jsonObj = JSONObject(data)
            // A status of 0 counts as success, and any other value shows the failure toast.
            if (jsonObj.getInt("status") == 0) {
                showToast("Đổi avatar thành công.")
                try {
                    // If the "image" key is missing, the exception is caught, so the success toast
                    // stays but the stored avatar and the view keep their old values.
                    val path = JSONObject(data).getString("image")
                    MyAppication.instance?.userLogin?.avatar = path
                    LoginEventsBus.instance.postLoginAction(MyAppication.instance?.userLogin!!)
                    Glide.with(this).load(path).into(findViewById<RoundedImageView>(R.id.imvAvatar))
                } catch (ex: Exception) { }
            } else {
                showToast("Lỗi đổi avatar.")
            }
            return
        }

        if (url.contains("api/account/team-members")) {
            // Only totalMembers is shown. The rest of the parsed TeamMember is unused here.
            val obj = Gson().fromJson<TeamMember>(data, TeamMember::class.java)
            findViewById<TextView>(R.id.tvDoiNhom).text = obj.totalMembers.toString()
            return
        }

        if (url.contains("api/account/packaged-invest")) {
            val packageInvestResult = Gson().fromJson<PackageInvestResult>(data, PackageInvestResult::class.java)
            findViewById<TextView>(R.id.tvDichVuSuDung).text = packageInvestResult?.total.toString()
            return
        }

        if (url.contains("api/account/get-wishlist")) {
            try {
                val dsTinRaoResult = Gson().fromJson<DSTinRaoResult>(data, DSTinRaoResult::class.java)
                Utils.Log("wish list: " + dsTinRaoResult)
                // A null list, an empty list and a parse failure in the catch below all publish an
                // empty list, so listeners always receive a list.
                if (dsTinRaoResult.data == null || dsTinRaoResult.data!!.isEmpty()) {
                    WishListEventsBus.instance.postWishListAction(ArrayList<DSTinRao>())
                } else {
                    WishListEventsBus.instance.postWishListAction(dsTinRaoResult.data!!)
                }
            } catch (ex: Exception) {
                WishListEventsBus.instance.postWishListAction(ArrayList<DSTinRao>())
            }
            return
        }

        // Keep id, type and token of the current user across the refreshed account data
        val id = MyAppication.instance?.userLogin?.id
        val type = MyAppication.instance?.userLogin?.type
        val token = MyAppication.instance?.userLogin?.token

        // An empty body parses to null; the current user is then kept as it is.
        MyAppication.instance?.userLogin = Gson().fromJson(data, UserLogin::class.java) ?: return
        // The parsed object replaces the shared user outright. The three values saved above are
        // written back onto it, so id, type and token from the body do not survive.
        MyAppication.instance?.userLogin?.id = id
        MyAppication.instance?.userLogin?.type = type
        MyAppication.instance?.userLogin?.token = token

        // Listeners get the refreshed user after id, type and token have been restored.
        LoginEventsBus.instance.postLoginAction(MyAppication.instance?.userLogin!!)

        if (MyAppication.instance?.userLogin != null) {
            // A null or empty avatar URL loads the ic_user drawable, so the view never keeps an
            // old picture from an earlier user.
            if (MyAppication.instance?.userLogin?.avatar != null && !MyAppication.instance?.userLogin?.avatar!!.isEmpty()) {
                Glide.with(this).load(MyAppication.instance?.userLogin?.avatar).into(findViewById<RoundedImageView>(R.id.imvAvatar))
            } else {
                Glide.with(this).load(R.drawable.ic_user).into(findViewById<RoundedImageView>(R.id.imvAvatar))
            }
        } else {
            Glide.with(this).load(R.drawable.ic_user).into(findViewById<RoundedImageView>(R.id.imvAvatar))
        }

        // When refUrl is null or empty, tvMaGioiThieu keeps whatever text it already had.
        if (MyAppication.instance?.userLogin?.refUrl != null && !MyAppication.instance?.userLogin?.refUrl!!.isEmpty()) {
            findViewById<TextView>(R.id.tvMaGioiThieu).setText(MyAppication.instance?.userLogin?.refUrl)
        }

        findViewById<TextView>(R.id.tvName).setText(MyAppication.instance?.userLogin?.fullname)
        findViewById<TextView>(R.id.tvName2).setText(MyAppication.instance?.userLogin?.fullname)

        val nf = Utils.priceFormatter
        // tvTaiKhoanChinh and tvTKThuong both show money, formatted by Utils.priceFormatter.
        findViewById<TextView>(R.id.tvTaiKhoanChinh).setText(nf.format(MyAppication.instance?.userLogin?.money))
        findViewById<TextView>(R.id.tvTKThuong).setText(nf.format(MyAppication.instance?.userLogin?.money))
        findViewById<TextView>(R.id.tvTaiKhoanKichHoat).setText("" + nf.format(MyAppication.instance?.userLogin?.activeWallet))
        findViewById<TextView>(R.id.tvWithdrawWallet).setText("" + nf.format(MyAppication.instance?.userLogin?.withdrawWallet))

        // "Senior Manager" must be replaced first. Otherwise the "Manager" replacement would turn
        // it into "Senior " followed by title_quan_ly, and the first replacement would then never
        // match.
        findViewById<TextView>(R.id.tvLevel).text = MyAppication.instance?.userLogin?.level?.replace("Senior Manager", "Quản lý cấp cao")?.replace("Manager", getString(R.string.title_quan_ly))?.replace("Normal", "Nhân viên")
    }

    /**
     * On failure only the loading overlay is hidden here, and the views keep their previous
     * values.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
    }
}
