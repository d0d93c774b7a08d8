/*
 * Shows one property listing that arrives as JSON in the launching intent. It fills text fields,
 * an image pager and formatted dates, and links to the login, member, posting and previous
 * screens. onCreate inflates the layout and then calls initUI once; initUI parses the listing into
 * wareHouse and binds every view. onResume reloads only the avatar image from the application's
 * logged-in user. The posting screen receives the listing through its own extra.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ImagePagerAdapter
import com.ralmeno.khonhadat.model.WareHouse
import kotlinx.android.synthetic.main.activity_detail_warehouse.*
import java.text.SimpleDateFormat

class DetailWareHouseActivity : BaseActivity() {

    /**
     * Set once in initUI and read again only when the posting layout is clicked.
     */
    var wareHouse: WareHouse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_warehouse)
        initUI()
    }

    override fun onResume() {
        super.onResume()

        // Runs after onCreate and on every return to this screen, so a newly changed avatar
        // appears. It changes only the image, not visibility, so a view hidden in initUI stays
        // hidden.
        if(MyAppication.instance?.userLogin!=null && !MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            Glide.with(this)
                .load(MyAppication.instance?.userLogin?.avatar)
                .into(imvAvatar)
        }else{
            Glide.with(this)
                .load(R.drawable.ic_user)
                .into(imvAvatar)
        }
    }

    private fun initUI() {

        if(MyAppication.instance?.userLogin!=null && !MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this)
                .load(MyAppication.instance?.userLogin?.avatar)
                .into(imvAvatar)
        }else{

            imvAvatar.visibility = View.GONE
            Glide.with(this)
                .load(R.drawable.ic_user)
                .into(imvAvatar)
        }

        // Login state is checked at click time, so the click follows a login made after the screen
        // opened.
        imvAvatar.setOnClickListener {
            if(MyAppication.instance?.userLogin==null){
                val intent = Intent(this@DetailWareHouseActivity,LoginActivity::class.java)
                startActivity(intent)
            }else{
                val intent = Intent(this@DetailWareHouseActivity, MemberActivity::class.java)
                startActivity(intent)
            }
        }

        imvBack.setOnClickListener {
            onBackPressed()
        }

        val gson = Gson()
        // The extra under WAREHOUSE_TAG holds the whole WareHouse as JSON. If it is
        // missing, Gson returns null and every field below is skipped.
        wareHouse =
            gson.fromJson(intent?.extras?.getString(WAREHOUSE_TAG), WareHouse::class.java)

        layoutDangTin.setOnClickListener {
            val intent = Intent(this@DetailWareHouseActivity,DangTinRaoVatActivity::class.java)
            // The extra is built from wareHouse's toString at click time; with no parsed listing,
            // Kotlin's null toString gives the text "null".
            intent.putExtra(DangTinRaoVatActivity.WAREHOUSE_TAG,wareHouse.toString())
            startActivity(intent)
        }

        // Image pager keeps a 3:2 aspect ratio relative to the screen width
        val viewPagerParams = vpImages.layoutParams
        // Integer division rounds down: for example, a 1080 px wide screen gives 1080 * 2 / 3 =
        // 720 px of height.
        viewPagerParams.height = resources.displayMetrics.widthPixels * 2 / 3

        // The adapter is set only for a non-empty image list; otherwise the pager keeps no
        // adapter.
        if (!wareHouse?.images.isNullOrEmpty()) {
            vpImages.adapter = wareHouse?.images?.let { ImagePagerAdapter(this, it) }
        }

        tvName.text = wareHouse?.name

        // A null or empty field leaves the layout's default text in place instead of clearing it.
        if(!wareHouse?.status.isNullOrEmpty()){
            tvStatus.text = wareHouse?.status
        }

        if(!wareHouse?.categoryName.isNullOrEmpty()){
            tvLoaiNhaDat.text = wareHouse?.categoryName
        }

        if(!wareHouse?.commission.isNullOrEmpty()){
            tvHoaHong.text = wareHouse?.commission
        }

        if(!wareHouse?.price.isNullOrEmpty()){
            tvPrice.text = wareHouse?.price
        }

        // When area is empty, the bold part shows the unit string alone in place of a value.
        if (wareHouse?.area.isNullOrEmpty()) {
            tvDienTich?.text = Html.fromHtml(
                getString(R.string.title_dien_tich) + ": " +
                        "<b>" + getString(R.string.title_m2) + "</b>"
            )
        } else {
            tvDienTich?.text = Html.fromHtml(
                getString(R.string.title_dien_tich) + ": " +
                        "<b>" + wareHouse?.area + "</b>"
            )
        }
        // Each value goes between <b> tags through Html.fromHtml, so the label stays plain and the
        // value is bold; any markup inside the value is interpreted too.
        if (!wareHouse?.cityName.isNullOrEmpty()) {
            tvDiaChi?.text = Html.fromHtml(
                getString(R.string.title_city) + ": " +
                        "<b>" + wareHouse?.cityName + "</b>"
            )
        }
        if (!wareHouse?.districtName.isNullOrEmpty()) {
            tvQuanHuyen?.text = Html.fromHtml(
                getString(R.string.title_quan_huyen) + ": " +
                        "<b>" + wareHouse?.districtName + "</b>"
            )
        }

        if (!wareHouse?.contactMobile.isNullOrEmpty()) {
            tvLienHe?.text = Html.fromHtml(
                getString(R.string.title_lien_he) + ": " +
                        "<b>" + wareHouse?.contactMobile + "</b>"
            )
        }

        if (!wareHouse?.editUser.isNullOrEmpty()) {
            tvNguoiDang?.text = Html.fromHtml(
                getString(R.string.title_nguoi_dang) + ": " +
                        "<b>" + wareHouse?.editUser + "</b>"
            )
        }

        if (!wareHouse?.createDate.isNullOrEmpty()) {
            // The stored date must match yyyy-MM-dd'T'HH:mm:ss from its start, or parse throws
            // ParseException, which is not caught here. Seconds are dropped from the output, so a
            // time of 14:05:30 shows as 14:05.
            tvNgayDang?.text = getString(R.string.title_ngay_dang) + ": " +
                    SimpleDateFormat("dd/MM/yyyy HH:mm").format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(wareHouse?.createDate))
        }
        if (!wareHouse?.editDate.isNullOrEmpty()) {
            // Like createDate above, any trailing milliseconds are ignored, so a date with or
            // without them parses.
            tvNgaySua?.text = getString(R.string.title_ngay_sua) + ": " +
                    SimpleDateFormat("dd/MM/yyyy HH:mm").format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(wareHouse?.editDate))
        }
        if (!wareHouse?.body.isNullOrEmpty()) {
            tvNoiDung?.text = wareHouse?.body
        }
    }

    companion object{
        /**
         * Key under which callers put the listing's JSON extra; its value is used exactly as
         * written.
         */
        val WAREHOUSE_TAG = "art_id"
    }
}
