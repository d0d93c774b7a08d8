/*
 * Lets a user edit an existing listing. The listing arrives as JSON under TIN_RAO_TAG, initData
 * copies its fields into the form and requests the full detail, and getResponse fills in the rest
 * when that reply comes back. Choices made in popups (selectCategory) and in chooser activities
 * (onActivityResult) are stored in shared fields such as loaiGD, loaiBDS, city, district, street,
 * project and the two direction items, and picking a higher choice clears the ones that depend on
 * it. Submitting runs checkInput, then uploadImage sends any local image files first. The upload
 * reply's img value goes to dangTin, which builds the edit request, and getResponse tells every
 * reply apart by URL text.
 */
package com.ralmeno.khonhadat.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow

import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.beeme.titaho.BaseActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ImageDangTinAdapter
import com.ralmeno.khonhadat.adapter.ProjectCategoryAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.ImageDangTinAdapterListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.MoneyTextWatcher
import com.ralmeno.khonhadat.model.CategoryItem
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.model.DSTinRao
import com.ralmeno.khonhadat.model.RealEstate
import com.ralmeno.khonhadat.network.ApiClient

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_dang_tin_rao_vat.*
import kotlinx.android.synthetic.main.popup_project_categories.view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Implements OnMapReadyCallback so that onMapReady receives the map requested in initUI. It
 * overrides the BaseActivity hooks startRequest, getResponse, getError and chooseImagePath so
 * network replies and picked images flow back into this form.
 */
class EditTinRaoVatActivity : BaseActivity(), OnMapReadyCallback {
    /**
     * Point sent as mapx/mapy by dangTin. It is set by a map tap or by the detail reply's lat/lng,
     * and cleared by tvNhapLai. It stays null when neither has happened, and then mapx and mapy
     * are sent as null.
     */
    var latLng: LatLng? = null
    /**
     * Assigned only in onMapReady. Any use before that throws
     * UninitializedPropertyAccessException, which is why the detail handler checks
     * ::mMap.isInitialized before drawing.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Created in initUI. It is read in onMapReady and onRequestPermissionsResult to fetch the last
     * known location.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Listing parsed from the TIN_RAO_TAG extra. Its id keys both the detail request in initData
     * and the edit request in dangTin.
     */
    var tinRao: DSTinRao? = null

    /**
     * Starts as 1 and is replaced in initUI by the first entry of list_loai_tin_value, or by the
     * entry at the index passed under LOAI_TIN_TAG.
     */
    var loaiTin = 1
    /**
     * 0 means nothing chosen: checkInput rejects it and layoutLoaiBDS refuses to open. Any other
     * value must match entry 1 or 2 of list_giao_dich_value for a loaiBDS list to be offered.
     */
    var loaiGD = 0
    /**
     * 0 means nothing chosen. It is reset to 0 whenever loaiGD changes in selectCategory, because
     * the allowed values depend on loaiGD.
     */
    var loaiBDS = 0

    /**
     * The city, district, street and project selections, held as City objects. They come from
     * chooser results or are rebuilt from tinRao in initData, and each higher choice clears the
     * lower ones in onActivityResult.
     */
    var city: City? = null
    var district: City? = null
    var street: City? = null
    var project: City? = null
    /**
     * 0 when the huongNha field was tapped and 1 for huongBanCong. It is set before the direction
     * list is fetched so that the reply in getResponse opens the popup for the right field.
     */
    var loaiHuong = 0
    var huongNha: CategoryItem? = null
    var huongBanCong: CategoryItem? = null
    /**
     * Date chosen in the expiry picker, or null. It is used only to seed the picker's starting
     * date, while dangTin reads the text shown in tvNgayHetHan.
     */
    var calendarNgayHetHan: Calendar? = null

    /**
     * Direction items shown in the direction popups. A popup position indexes this list directly,
     * so its order must match the labels built from it with map { it.value!! }.
     */
    var lsDirections = ArrayList<CategoryItem>()

    companion object {
        // Request code for the location permission prompt. onRequestPermissionsResult acts only on
        // this code.
        private val REQUEST_LOCATION = 123
        // Extra key for the listing JSON parsed into tinRao.
        val TIN_RAO_TAG = "tinrao"
        // Extra key for an index into list_loai_tin_value and list_loai_tin_name; it is an index,
        // not a type value.
        val LOAI_TIN_TAG = "loaitin"
    }

    /**
     * Image entries: http URLs for images already on the server, local file paths for newly picked
     * ones, and one empty string that is kept last. chooseImagePath inserts at index 0 and
     * initData re-appends "" so that entry stays at the end. uploadImage and dangTin both skip it.
     */
    val lsImages = arrayListOf<String>("")

    /**
     * Sets the shared dang-tin layout and hands all wiring to initUI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dang_tin_rao_vat)
        initUI()
    }

    /**
     * Order matters here: the default loaiTin and lsDirections are set before initData runs.
     * initData starts the detail request, whose reply can look up saved directions in
     * lsDirections.
     */
    private fun initUI() {
        loaiTin = resources.getIntArray(R.array.list_loai_tin_value)[0]
        mSwipeRefreshLayout.isEnabled = false

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Copies the app-wide direction cache; the !! throws if that cache is null. When it is
        // empty, the direction fields fetch the list on first tap.
        lsDirections.addAll(MyAppication.instance?.lsDirections!!)

        // dangTin parses edGia with Utils.priceFormatter and initData fills it with the same
        // formatter, so the text this watcher writes must stay parseable by that formatter.
        edGia.addTextChangedListener(MoneyTextWatcher(edGia))

        if(intent != null)
        {
            if(intent?.extras != null)
            {
                // Gson returns null for a null string, so a missing TIN_RAO_TAG leaves tinRao
                // null. initData then stops at tinRao?.id!! when it builds the detail request.
                var gson = Gson()
                val strTinRao = intent?.extras?.getString(TIN_RAO_TAG)
                tinRao = gson.fromJson<DSTinRao>(strTinRao, DSTinRao::class.java)
                initData(tinRao)

                // get() is used to test for presence first, because getInt returns 0 for a missing
                // key and 0 is a valid index. Example: an extra of 2 selects entry 2 from both the
                // value and name arrays.
                val valLoaiTin = intent?.extras?.get(LOAI_TIN_TAG)
                if(valLoaiTin != null)
                {
                    val idxLoaiTin = intent?.extras?.getInt(LOAI_TIN_TAG)
                    loaiTin = resources.getIntArray(R.array.list_loai_tin_value)[idxLoaiTin!!]

                    tvLoaiTin.text = resources.getStringArray(R.array.list_loai_tin_name)[idxLoaiTin]
                }
            }
        }

        imvBack.setOnClickListener { this.onBackPressed() }

        // Three-column grid. Nested scrolling is turned off so the grid moves with mainScrollView
        // instead of scrolling on its own.
        mRecyclerViewImages.layoutManager = GridLayoutManager(this, 3)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewImages, false)
        mRecyclerViewImages.adapter = ImageDangTinAdapter(this, lsImages, object : ImageDangTinAdapterListener {
            override fun clickAddImage() {
                ImageAdapterListener(this@EditTinRaoVatActivity).clickAddImage()
            }

            // Removes the tapped entry by adapter position, which equals its index in lsImages,
            // then redraws the whole grid.
            override fun clickItem(position: Int) {
                lsImages.removeAt(position)
                mRecyclerViewImages.adapter?.notifyDataSetChanged()
            }
        })

        // Makes the map container square: its height is set to the screen width, for example 1080
        // px wide gives a 1080 px tall map.
        val paramsRL = layoutMap.layoutParams
        paramsRL.height = resources.displayMetrics.widthPixels

        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.mapFragment) as SupportMapFragment
        // The map arrives asynchronously in onMapReady. Until then mMap is unset, and handlers
        // that draw on it rely on that callback having run.
        mapFragment.getMapAsync(this)

        // The overlay on top of the map decides who gets drags. On DOWN and MOVE it stops
        // mainScrollView from taking the gesture and returns false so the map beneath still gets
        // the event. On UP it releases the scroll view again.
        transparentImageView.setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_UP -> {
                    mainScrollView.requestDisallowInterceptTouchEvent(false)
                    true
                }
                MotionEvent.ACTION_DOWN -> {
                    mainScrollView.requestDisallowInterceptTouchEvent(true)
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    mainScrollView.requestDisallowInterceptTouchEvent(true)
                    false
                }
                else -> true
            }
        }

        // Logged-out users must type contact details, so that section is shown. Logged-in users
        // get the contact and expiry sections hidden and the fields prefilled from their profile.
        // The detail reply may later overwrite these from contactInfo.
        if(MyAppication.instance?.userLogin == null)
        {
            layoutThongTinLienHe.visibility = View.VISIBLE
        }
        else
        {
            layoutThongTinLienHe.visibility = View.GONE
            layoutNgayHetHan.visibility = View.GONE
            viewNgayHetHan.visibility = View.GONE

            if(!MyAppication.instance?.userLogin?.fullname.isNullOrEmpty())
            {
                edHoTen.setText(MyAppication.instance?.userLogin?.fullname)
            }
            if(!MyAppication.instance?.userLogin?.phone.isNullOrEmpty())
            {
                edPhone.setText(MyAppication.instance?.userLogin?.phone)
            }
            if(!MyAppication.instance?.userLogin?.address.isNullOrEmpty())
            {
                edDiaChi.setText(MyAppication.instance?.userLogin?.address)
            }
            if(!MyAppication.instance?.userLogin?.email.isNullOrEmpty())
            {
                edEmail.setText(MyAppication.instance?.userLogin?.email)
            }
        }

        initEvent()
    }

    /**
     * Wires every picker. selectCategory decides which field a popup sets by the anchor view's id,
     * so each anchor passed here must also be a branch in its when block.
     */
    private fun initEvent()
    {
        layoutLoaiTin.setOnClickListener { selectCategory(resources.getStringArray(R.array.list_loai_tin_name).toList(), viewLoaiTin) }
        layoutLoaiGiaoDich.setOnClickListener { selectCategory(resources.getStringArray(R.array.list_giao_dich_name).toList(), viewLoaiGiaoDich) }
        layoutUnit.setOnClickListener { selectCategory(resources.getStringArray(R.array.list_donvi).toList(), layoutUnit) }

        // The loaiBDS list depends on loaiGD: entry 1 of list_giao_dich_value uses the ban arrays
        // and entry 2 uses the cho_thue arrays. Any other non-zero loaiGD opens nothing, and
        // selectCategory maps positions through the same value arrays.
        layoutLoaiBDS.setOnClickListener {
            if(loaiGD == 0)
            {
                showToast("Vui lòng chọn loại giao dịch")
            }
            else if(loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1])
            {
                selectCategory(resources.getStringArray(R.array.list_giao_dich_ban_name).toList(), viewLoaiBDS)
            }
            else if(loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2])
            {
                selectCategory(resources.getStringArray(R.array.list_giao_dich_cho_thue_name).toList(), viewLoaiBDS)
            }
        }

        // Choices go in a fixed order: city, then district, then street or project. Each chooser
        // gets the parent's id, and the result comes back in onActivityResult under its own
        // request code.
        layoutThanhPho.setOnClickListener {
            val intent = Intent(this, ChonTinhThanhActivity::class.java)
            startActivityForResult(intent, ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE)
        }

        layoutQuanHuyen.setOnClickListener {
            if(city == null)
            {
                showToast("Vui lòng chọn thành phố")
            }
            else
            {
                val intent = Intent(this, ChonQuanHuyenActivity::class.java)
                intent.putExtra(ChonQuanHuyenActivity.THANH_PHO_ID_TAG, city?.id)
                startActivityForResult(intent, ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE)
            }
        }

        layoutDuongPho.setOnClickListener {
            if(district == null)
            {
                showToast("Vui lòng chọn quận huyện")
            }
            else
            {
                val intent = Intent(this, ChonDuongPhoActivity::class.java)
                intent.putExtra(ChonDuongPhoActivity.QUAN_HUYEN_ID_TAG, district?.id)
                startActivityForResult(intent, ChonDuongPhoActivity.CHON_DUONG_PHO_REQUEST_CODE)
            }
        }

        // The project chooser, like the street chooser, is filtered by the district id and so
        // needs a district first.
        layoutDuAn.setOnClickListener {
            if(district == null)
            {
                showToast("Vui lòng chọn quận huyện")
            }
            else
            {
                val intent = Intent(this, ChonDuAnActivity::class.java)
                intent.putExtra(ChonDuAnActivity.QUAN_HUYEN_ID_TAG, district?.id)
                startActivityForResult(intent, ChonDuAnActivity.CHON_DU_AN_REQUEST_CODE)
            }
        }

        // loaiHuong is recorded before any request so that getResponse can open the matching popup
        // once the direction list arrives. With a loaded list the popup opens at once, and any
        // item with a null value throws at the !!.
        layoutHuongNha.setOnClickListener {
            loaiHuong = 0
            if(lsDirections.isEmpty())
            {
                makeApiRequest(ApiClient.getApiService(this).getDirectionList(), true)
            }
            else
            {
                selectCategory(lsDirections.map { it.value!! }, viewHuongnha)
            }
        }

        layoutHuongBanCong.setOnClickListener {
            loaiHuong = 1
            if(lsDirections.isEmpty())
            {
                makeApiRequest(ApiClient.getApiService(this).getDirectionList(), true)
            }
            else
            {
                selectCategory(lsDirections.map { it.value!! }, viewHuongBanCong)
            }
        }

        // The picker starts from the last chosen date, or today when there is none. Calendar.set
        // and the dialog both use zero-based months, so the month passes through unchanged. The
        // dd/MM/yyyy text is what dangTin later reads.
        layoutNgayHetHan.setOnClickListener {
            val current = calendarNgayHetHan ?: Calendar.getInstance()
            DatePickerDialog(this, { _, year, month, dayOfMonth ->
                val selected = Calendar.getInstance()
                selected.set(year, month, dayOfMonth)
                calendarNgayHetHan = selected
                tvNgayHetHan.text = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(selected.time)
            }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)).show()
        }

        // Both submit buttons take the same validate, then upload, then edit path.
        tvDangTin.setOnClickListener { uploadImage() }
        tvDangTin2.setOnClickListener { uploadImage() }

        // Clears the form back to its empty state. lsImages.retainAll(listOf("")) keeps only the
        // empty entry, so the grid is left with just that slot. mMap.clear() needs onMapReady to
        // have run.
        tvNhapLai.setOnClickListener {
            loaiTin = 1
            loaiGD = 0
            loaiBDS = 0
            tvLoaiGiaoDich.text = getString(R.string.title_chon_giao_dich)
            tvLoaiBDS.text = getString(R.string.title_chon_loai_bds)

            city = null
            tvThanhPho.text = getString(R.string.title_chon_thanh_pho)

            district = null
            tvQuanHuyen.text = getString(R.string.title_chon_quan_huyen)

            street = null
            tvDuongPho.text = getString(R.string.title_chon_duong_pho)

            project = null
            tvDuAn.text = getString(R.string.title_chon_du_an)

            loaiHuong = 0
            huongNha = null
            tvHuongNha.text = getString(R.string.title_ko_xacdinh)

            huongBanCong = null
            tvHuongBanCong.text = getString(R.string.title_ko_xacdinh)

            calendarNgayHetHan = null
            tvNgayHetHan.text = ""

            lsImages.retainAll(listOf(""))
            mRecyclerViewImages.adapter?.notifyDataSetChanged()

            edTieuDe.setText("")
            edNoiDung.setText("")
            edLinkYoutube.setText("")

            edPhone.setText("")
            edGia.setText("")
            tvUnit.text = getString(R.string.title_thoa_thuan)
            edDienTich.setText("")
            edMatTien.setText("")
            edDuongVao.setText("")

            edSoTang.setText("")
            edSoPhong.setText("")
            edSoWC.setText("")

            edNoiThat.setText("")

            // Contact fields are wiped only for logged-out users; logged-in users keep the profile
            // values set in initUI.
            if(MyAppication.instance?.userLogin == null)
            {
                edHoTen.setText("")
                edPhone.setText("")
                edDiaChi.setText("")
                edEmail.setText("")
            }

            mMap.clear()
            latLng = null
        }
    }

    /**
     * Copies the fields that DSTinRao carries into the form and fields, then requests the full
     * detail for the rest. typeId must be handled before catId because the catId lookup branches
     * on loaiGD.
     */
    private fun initData(tinRao: DSTinRao?)
    {
        if(tinRao?.typeId != null)
        {
            loaiGD = tinRao.typeId!!
            val listType = resources.getIntArray(R.array.list_giao_dich_value)
            // indexOf gives -1 when typeId is not in list_giao_dich_value, and reading the name
            // array at -1 throws. The server value must be one of the listed values.
            val idxCat = listType.indexOf(loaiGD)
            tvLoaiGiaoDich.text = resources.getStringArray(R.array.list_giao_dich_name)[idxCat]
        }

        if(tinRao?.catId != null)
        {
            loaiBDS = tinRao.catId!!

            // The category name is looked up only for the two known loaiGD values. For any other
            // loaiGD, loaiBDS is stored but its label is left unchanged.
            if(loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1])
            {
                val listType = resources.getIntArray(R.array.list_giao_dich_ban_value)
                val idxCat = listType.indexOf(loaiBDS)
                tvLoaiBDS.text = resources.getStringArray(R.array.list_giao_dich_ban_name)[idxCat]
            }
            else if(loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2])
            {
                val listType = resources.getIntArray(R.array.list_giao_dich_cho_thue_value)
                val idxCat = listType.indexOf(loaiBDS)
                tvLoaiBDS.text = resources.getStringArray(R.array.list_giao_dich_cho_thue_name)[idxCat]
            }
        }

        if(tinRao?.cityName != null)
        {
            // A City is built from the listing's id and name, with name2 set to the same name.
            // This lets later chooser results compare by id against it in onActivityResult.
            if(city == null)
                city = City()
            city?.id = (tinRao?.cityId)
            city?.name = tinRao?.cityName
            city?.name2 = tinRao?.cityName
            tvThanhPho.text = tinRao?.cityName
        }

        if(tinRao?.districtName != null)
        {
            if(district == null)
                district = City()
            district?.id = (tinRao?.districtId)
            district?.name = tinRao?.districtName
            district?.name2 = tinRao?.districtName
            tvQuanHuyen.text = tinRao?.districtName
        }

        if(tinRao?.streetName != null)
        {
            if(street == null)
                street = City()
            street?.id = (tinRao?.streetId)
            street?.name = tinRao?.streetName
            street?.name2 = tinRao?.streetName
            tvDuongPho.text = tinRao?.streetName
        }

        if(tinRao?.projectName != null)
        {
            if(project == null)
                project = City()
            project?.id = (tinRao?.projectId)
            project?.name = tinRao?.projectName
            project?.name2 = tinRao?.projectName
            tvDuAn.text = tinRao?.projectName
        }

        edTieuDe.setText(tinRao?.name)

        if(!tinRao?.area.isNullOrEmpty())
        {
            edDienTich.setText(tinRao?.area?.replace("m2", "")?.trim())
        }

        if(tinRao?.price != null)
        {
            // Uses the same formatter that dangTin uses to parse edGia, so the value survives the
            // round trip.
            edGia.setText(Utils.priceFormatter.format(tinRao?.price))
        }

        if(!tinRao?.images.isNullOrEmpty())
        {
            // Server images replace the placeholder list, and "" is appended so the empty entry
            // stays last.
            lsImages.clear()
            lsImages.addAll(tinRao?.images!!)
            lsImages.add("")
            mRecyclerViewImages.adapter?.notifyDataSetChanged()
        }

        // The reply arrives in getResponse's api/real-estate/detail branch, which fills the body,
        // extra details, contact, map point and unit. A null tinRao id throws here at the !!.
        makeApiRequest(ApiClient.getApiService(this).realEstateDetail(tinRao?.id!!), true)
    }

    /**
     * Builds and sends the edit request once images are settled. uploadedImages is the server's
     * name list for newly uploaded files, or "" when nothing new was picked. Empty optional fields
     * become null rather than "".
     */
    fun dangTin(uploadedImages: String)
    {
        // Logged-out users send an empty token; logged-in users send their stored token.
        var token: String? = ""
        if(MyAppication.instance?.userLogin != null)
        {
            token = MyAppication.instance?.userLogin?.token
        }

        // tiêu đề tin đăng Y
        val subject = edTieuDe.text.toString().trim()

        // nội dung tin đăng Y
        val body = edNoiDung.text.toString().trim()

        // đường dẫn video Y
        val video = edLinkYoutube.text.toString().trim()

        // giá
        var price:Double? = null
        // parse throws ParseException if the text no longer fits Utils.priceFormatter. An empty
        // field leaves price null.
        if(edGia.text.toString().trim().isNotEmpty()) {
            price = Utils.priceFormatter.parse(edGia.text.toString().trim()).toDouble()
        }

        // đơn vị
        val unit = tvUnit.text.toString().trim()

        // diện tích
        var area:Double? = null
        if(edDienTich.text.toString().trim().isNotEmpty())
            area = edDienTich.text.toString().trim().toDouble()

        // rỗng
        var mapx: String? = null
        var mapy: String? = null
        val mapInfo: String? = null
        // mapx carries latitude and mapy longitude, from the ad's detail or a map tap.
        if(latLng != null) {
            mapx = latLng!!.latitude.toString()
            mapy = latLng!!.longitude.toString()
        }

        // ID tỉnh thành
        var cityId:Int? = null
        if(city!= null)
        {
            cityId = city?.id
        }

        // ID quận huyện Y
        var districtId:Int? = null
        if(district!= null)
        {
            districtId = district?.id
        }

        // ID đường phố
        var streetId:Int? = null
        if(street!= null)
        {
            streetId = street?.id
        }

        // ID dự án (nếu có)
        var projectId:Int? = null
        if(project!= null)
        {
            projectId = project?.id
        }

        // 0
        val userRealestateId = 0

        // id danh mục Y
        val categoryId = loaiBDS

        // id giao dịch Y
        val typeId = loaiGD

        // số di động Y
        val mobile = edPhone.text.toString().trim()

        // tên Y
        val name = edHoTen.text.toString().trim()

        // email Y
        val email = edEmail.text.toString().trim()

        // địa chỉ Y
        val address = edDiaChi.text.toString().trim()

        // mặt tiền
        var mattien:Double? = null
        // mattien, duongvao, sotang, sophong and wc follow the same rule: empty text gives null,
        // and anything else is parsed and throws if it is not a number.
        if(edMatTien.text.toString().trim().isNotEmpty())
            mattien = edMatTien.text.toString().trim().toDouble()

        // đường vào
        var duongvao:Double? = null
        if(edDuongVao.text.toString().trim().isNotEmpty())
            duongvao = edDuongVao.text.toString().trim().toDouble()

        // mã hướng (id hướng)
        var direction:String? = null
        // Directions are sent as the CategoryItem id in text form, or null when none was picked.
        if(huongNha != null)
        {
            direction = huongNha?.id?.toString()
        }

        // mã hướng ban công (id hướng)
        var huongbancong:String? = null
        if(huongBanCong != null)
        {
            huongbancong = huongBanCong?.id?.toString()
        }

        // số tầng
        var sotang:Double? = null
        if(edSoTang.text.toString().trim().isNotEmpty())
            sotang = edSoTang.text.toString().trim().toDouble()

        // số phòng
        var sophong:Int? = null
        if(edSoPhong.text.toString().trim().isNotEmpty())
            sophong = edSoPhong.text.toString().trim().toInt()

        // wc
        var wc:Int? = null
        if(edSoWC.text.toString().trim().isNotEmpty())
            wc =  edSoWC.text.toString().trim().toInt()

        // nội thất
        var noithat:String? = edNoiThat.text.toString().trim()

        // Only entries starting with "http" are kept here, with the images prefix removed and a
        // comma after each. Local paths and the empty entry are skipped, since new files reach the
        // server through uploadImage and come back as uploadedImages.
        val sb = StringBuilder()
        if(lsImages.isNotEmpty())
        {
            for(image in lsImages)
            {
                if(image.startsWith("http"))
                {
                    sb.append(image.replace("https://listing-site.example/images/", "")).append(",")
                }
            }
        }

        // uploadedImages is the "img" value from the upload response, appended after the kept
        // server images. For example, one existing image under the images prefix named a.jpg plus
        // uploadedImages "b.jpg" gives "a.jpg,b.jpg". With uploadedImages empty, the text is
        // "a.jpg," and the trailing comma is cut below.
        if(uploadedImages.isNotEmpty())
        {
            sb.append(uploadedImages)
        }

        // Cuts one trailing comma. If nothing is left, the value falls back to mapInfo, so an
        // empty image list is sent as null rather than "".
        var imagesNames: String? = sb.toString()
        if(imagesNames != null && imagesNames.endsWith(","))
        {
            imagesNames = imagesNames.substring(0, imagesNames.length -1)
        }
        if(imagesNames.isNullOrEmpty())
        {
            imagesNames = mapInfo
        }

        // Takes the dd/MM/yyyy text written by the date picker, or stays null when no date was
        // chosen.
        var ngayhethan:String? = null
        if(tvNgayHetHan.text.isNotEmpty())
        {
            ngayhethan = tvNgayHetHan.text.toString().trim()
        }

        // Logs every value through Utils.Log before sending.
        Utils.Log("subject: $subject")
        Utils.Log("body: $body")
        Utils.Log("images: $imagesNames")
        Utils.Log("video: $video")
        Utils.Log("price: $price")
        Utils.Log("unit: $unit")
        Utils.Log("area: $area")
        Utils.Log("mapx: $mapx")
        Utils.Log("mapy: $mapy")
        Utils.Log("mapInfo: $mapInfo")
        Utils.Log("cityId: $cityId")
        Utils.Log("districtId: $districtId")
        Utils.Log("streetId: $streetId")
        Utils.Log("projectId: $projectId")
        Utils.Log("categoryId: $categoryId")
        Utils.Log("typeId: $typeId")
        Utils.Log("mobile: $mobile")
        Utils.Log("name: $name")
        Utils.Log("email: $email")
        Utils.Log("address: $address")
        Utils.Log("mattien: $mattien")
        Utils.Log("duongvao: $duongvao")
        Utils.Log("direction: $direction")
        Utils.Log("huongbancong: $huongbancong")
        Utils.Log("sotang: $sotang")
        Utils.Log("sophong: $sophong")
        Utils.Log("wc: $wc")
        Utils.Log("noithat: $noithat")
        Utils.Log("noithat: $ngayhethan")

        hideVK()

        // Arguments go in the order of suaTinRaoVat's parameters, so reordering them here changes
        // what the server receives. The reply is handled in getResponse's edit-real-estate branch.
        makeApiRequest(ApiClient.getApiService(this).suaTinRaoVat(token,
            tinRao?.id,
            subject,
            body,
            imagesNames,
            video,
            price,
            unit,
            area,
            mapx,
            mapy,
            mapInfo,
            cityId,
            districtId,
            streetId,
            projectId,
            userRealestateId,
            categoryId,
            typeId,
            mobile,
            name,
            email,
            address,
            mattien,
            duongvao,
            direction,
            huongbancong,
            sotang,
            sophong,
            wc,
            noithat), true)

    }

    /**
     * Entry point for both submit buttons. Nothing is sent if checkInput fails. Otherwise local
     * files go up first, and the edit itself waits for the upload reply.
     */
    fun uploadImage()
    {
        if(checkInput())
        {
            val lsDuongDanInApp = lsImages.filter { imagePath ->
                imagePath.isNotEmpty() && !imagePath.startsWith("http")
            }
            if(lsDuongDanInApp.isNotEmpty())
            {
                val files = ArrayList<MultipartBody.Part>()
                for (i in lsDuongDanInApp.indices) {
                    val file = File(lsDuongDanInApp[i])
                    val imageBody: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
                    files.add(MultipartBody.Part.createFormData("images", file.name, imageBody))
                }
                // The edit is not sent here. getResponse reads "img" from the upload reply and
                // calls dangTin with it, and if "img" is missing it shows a failure dialog
                // instead.
                makeApiRequest(ApiClient.getApiService(this).uploadImageRaoVat(files), true)
            }
            else
            {
                // No new files to upload, so the edit is sent straight away with no uploaded
                // names.
                dangTin("")
            }
        }
    }

    /**
     * Every check runs even after one fails, so all errors are marked at once. Returns true only
     * if none failed.
     */
    fun checkInput(): Boolean {
        // tiêu đề tin đăng Y
        var subject = edTieuDe.text.toString().trim()

        // nội dung tin đăng Y
        var body = edNoiDung.text.toString().trim()

        // đường dẫn video Y
        val video = edLinkYoutube.text.toString().trim()

        // giá
        val price = edGia.text.toString().trim()

        // đơn vị
        val unit = tvUnit.text.toString().trim()

        // diện tích
        val area = edDienTich.text.toString().trim()

        // số di động Y
        val mobile = edPhone.text.toString().trim()

        // tên Y
        val name = edHoTen.text.toString().trim()

        // email Y
        val email = edEmail.text.toString().trim()

        // địa chỉ Y
        val address = edDiaChi.text.toString().trim()

        var isDataValidated = true

        // Name and phone are required only for logged-out users, because logged-in users have the
        // contact section hidden.
        if(MyAppication.instance?.userLogin == null)
        {
            if(name.isEmpty())
            {
                edHoTen.error = "Hãy nhập họ tên"
                isDataValidated = false
            }
            else
            {
                edHoTen.error = null
            }

            if(mobile.isEmpty())
            {
                edPhone.error = "Hãy nhập số điện thoại"
                isDataValidated = false
            }
            else
            {
                edPhone.error = null
            }
        }

        // A title shorter than 10 characters after trimming fails; for example, 9 characters fails
        // and 10 passes.
        if(subject.length < 10)
        {
            edTieuDe.error = "Hãy nhập tiêu đề (10 - 100 ký tự)"
            isDataValidated = false
        }
        else
        {
            edTieuDe.error = null
        }

        // An empty body passes. 1 to 19 characters fail, and 20 or more pass; for example, 15
        // fails.
        if(body.length in 1..19)
        {
            edNoiDung.error = "Nội dung từ 20 ký tự đến 4000 ký tự"
            isDataValidated = false
        }
        else
        {
            edNoiDung.error = null
        }

        if(video.length in 1..19)
        {
            edLinkYoutube.error = "Link video từ 20 ký tự đến 4000 ký tự"
            isDataValidated = false
        }
        else if(video.length >= 20 && !video.startsWith("http", true))
        {
            edLinkYoutube.error = "Link video sai định dạng"
            isDataValidated = false
        }
        else
        {
            edLinkYoutube.error = null
        }

        // loaiGD, loaiBDS, city and district are required. A missing one turns its divider to
        // color_remove and shows its error text, and a valid one restores both.
        if(loaiGD == 0)
        {
            dividerLoaiGiaoDich.setBackgroundResource(R.color.color_remove)
            tvLoaiGiaoDichError.visibility = View.VISIBLE
            isDataValidated = false
        }
        else
        {
            dividerLoaiGiaoDich.setBackgroundResource(R.color.bottom_home_color)
            tvLoaiGiaoDichError.visibility = View.GONE
        }

        if(loaiBDS == 0)
        {
            dividerLoaiBDS.setBackgroundResource(R.color.color_remove)
            tvLoaiBDSError.visibility = View.VISIBLE
            isDataValidated = false
        }
        else
        {
            dividerLoaiBDS.setBackgroundResource(R.color.bottom_home_color)
            tvLoaiBDSError.visibility = View.GONE
        }

        if(city == null)
        {
            dividerThanhPho.setBackgroundResource(R.color.color_remove)
            tvThanhPhoError.visibility = View.VISIBLE
            isDataValidated = false
        }
        else
        {
            dividerThanhPho.setBackgroundResource(R.color.bottom_home_color)
            tvThanhPhoError.visibility = View.GONE
        }

        if(district == null)
        {
            dividerQuanHuyen.setBackgroundResource(R.color.color_remove)
            tvQuanHuyenError.visibility = View.VISIBLE
            isDataValidated = false
        }
        else
        {
            dividerQuanHuyen.setBackgroundResource(R.color.bottom_home_color)
            tvQuanHuyenError.visibility = View.GONE
        }

        // errors in the upper part scroll to the top, contact errors to the bottom
        if(edTieuDe.error != null || edNoiDung.error != null || edLinkYoutube.error != null || tvLoaiGiaoDichError.visibility == View.VISIBLE
            || tvLoaiBDSError.visibility == View.VISIBLE || tvThanhPhoError.visibility == View.VISIBLE || tvQuanHuyenError.visibility == View.VISIBLE
        )
        {
            // post queues the scroll on the UI thread behind the current work, so it runs after
            // the error views above have changed visibility.
            mainScrollView.post(
                Runnable {
                    mainScrollView.scrollTo(0, 0)
                })
        }
        else if(edHoTen.error != null || edPhone.error != null)
        {
            mainScrollView.post(
                Runnable {
                    mainScrollView.fullScroll(View.FOCUS_DOWN)
                })
        }

        return isDataValidated
    }

    /**
     * A null map is ignored and mMap stays unset.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if(googleMap != null)
        {
            Utils.Log("onMapReady")
            mMap = googleMap

            // The first camera position shows the area titled Hà nội. The marker is cleared right
            // away, so the map starts with no marker.
            val hanoi = LatLng(21.0278, 105.834200)
            mMap.addMarker(MarkerOptions().position(hanoi).title("Hà nội"))

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hanoi, 13f))
            mMap.clear()

            // Each tap replaces the single marker and stores the point in latLng for dangTin.
            mMap.setOnMapClickListener {
                mMap.clear()
                latLng = it
                mMap.addMarker(MarkerOptions().position(it).title("listing-site.example"))
            }

            // Asks for both location permissions only when neither is granted. The result is
            // handled in onRequestPermissionsResult, which repeats the last-location step below.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    , REQUEST_LOCATION
                )
            }
            else
            {
                // Moves the camera to the last known location at zoom 12. The marker is cleared
                // right after, so only the camera position remains.
                fusedLocationClient?.lastLocation?.addOnSuccessListener {
                            // Got last known location. In some rare situations this can be null.
                            if (it == null) {
                                return@addOnSuccessListener
                            }
                    val currentLocation = LatLng(it.latitude, it.longitude)
                    mMap.addMarker(MarkerOptions().position(currentLocation))
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12f))
                    mMap.clear()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == REQUEST_LOCATION)
        {
            // Only the first grant result, fine location, is checked. A user who grants only
            // coarse location gets no camera move here.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fusedLocationClient?.lastLocation?.addOnSuccessListener {
                        // Got last known location. In some rare situations this can be null.
                        if (it == null) {
                            return@addOnSuccessListener
                        }

                        Utils.Log("lat lng ${it.latitude} - ${it.longitude}")

                        val currentLocation = LatLng(it.latitude, it.longitude)
                        mMap.addMarker(MarkerOptions().position(currentLocation))
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12f))
                        mMap.clear()
                    }
            }
        }
    }

    /**
     * Looks up to 5 matches for the text and returns the first one's coordinates. It returns null
     * when there is no match or the Geocoder throws IOException. Geocoder runs synchronously on
     * the caller's thread.
     */
    fun getLocationFromAddress(context: Context, strAddress: String?): LatLng? {
        val coder = Geocoder(context)
        val addresses: List<Address>?
        var point: LatLng?
        try {
            addresses = coder.getFromLocationName(strAddress, 5)
            if (addresses == null || addresses.isEmpty()) {
                return null
            }
            val location = addresses[0]
            point = LatLng(location.latitude, location.longitude)
        } catch (ex: IOException) {
            point = null
            ex.printStackTrace()
        }
        return point
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled choosers leave everything as it was.
        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE)
            {
                // An empty result clears the city; the resets below then clear the district,
                // street and project as well.
                if(data?.getStringExtra("data").isNullOrEmpty())
                {
                    city = null
                    tvThanhPho.text = getText(R.string.title_chon_thanh_pho)
                }
                else
                {
                    var selectCity = Gson().fromJson<City>(data?.getStringExtra("data"), City::class.java)
                    // Picking the same city returns early, which skips the resets below and keeps
                    // the current district, street and project.
                    if(city != null && city!!.id == selectCity.id) return

                    city = Gson().fromJson<City>(data?.getStringExtra("data"), City::class.java)
                    tvThanhPho?.text = city?.name
                    dividerThanhPho.setBackgroundResource(R.color.bottom_home_color)
                    tvThanhPhoError.visibility = View.GONE

                    // Geocodes the city name and centers the map on it at zoom 15. The marker is
                    // cleared right away, so latLng is left untouched.
                    val latlng = getLocationFromAddress(this, city?.name)
                    Utils.Log("lat lgn: $latlng")
                    if(latlng != null)
                    {
                        mMap.addMarker(MarkerOptions().position(latlng))
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15f))
                        mMap.clear()
                    }
                }
                project = null
                tvDuAn.text = getString(R.string.title_chon_du_an)
                district = null
                tvQuanHuyen.text = getString(R.string.title_chon_quan_huyen)
                street = null
                tvDuongPho.text = getString(R.string.title_chon_duong_pho)

            }
            else if(requestCode == ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE)
            {
                // A new district clears the street and project, because both choosers are filtered
                // by district. Re-picking the same id returns early and keeps them.
                tvQuanHuyenError.visibility = View.GONE
                dividerQuanHuyen.setBackgroundResource(R.color.bottom_home_color)
                var selectQuanHuyen = Gson().fromJson<City>(data?.getStringExtra("data"), City::class.java)
                if(district != null && district!!.id == selectQuanHuyen.id) return

                district = selectQuanHuyen
                tvQuanHuyen?.text = district?.name
                street = null
                project = null
                tvDuAn.text = getString(R.string.title_chon_du_an)
                tvDuongPho.text = getString(R.string.title_chon_duong_pho)
            }
            else if(requestCode == ChonDuongPhoActivity.CHON_DUONG_PHO_REQUEST_CODE)
            {
                // Street and project have no children, so they are replaced without any reset.
                street = Gson().fromJson<City>(data?.getStringExtra("data"), City::class.java)
                tvDuongPho?.text = street?.name
            }
            else if(requestCode == ChonDuAnActivity.CHON_DU_AN_REQUEST_CODE)
            {
                project = Gson().fromJson<City>(data?.getStringExtra("data"), City::class.java)
                tvDuAn?.text = project?.name
            }
        }
    }

    /**
     * Shows a popup list under anchor. The tapped position is routed by anchor.id, and position
     * indexes both datas and the matching value array or lsDirections, so these must line up one
     * to one.
     */
    private fun selectCategory(datas: List<String>, anchor: View) {
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val viewPopUp: View = inflater.inflate(R.layout.popup_project_categories, null)

        // At most 10 rows are sized in; longer lists scroll inside the popup.
        val size = if(datas.size > 10)
            10
        else
            datas.size

        // Width is two thirds of the screen, for example 1080 px gives 720 px. Height is rows × 40
        // dp + 15 px: if convertDpIntoPx gives 120 for 40, then 4 rows give 495 px.
        val widthPopUp = resources.displayMetrics.widthPixels * 2 / 3
        val heightPopUp = size * Utils.convertDpIntoPx(this, 40) + 15

        val popupWindow = PopupWindow(viewPopUp,
            widthPopUp,
            heightPopUp, true)
        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true

        viewPopUp.mRecyclerViewCategory.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(viewPopUp.mRecyclerViewCategory, false)
        viewPopUp.mRecyclerViewCategory.adapter = ProjectCategoryAdapter(this, datas.toTypedArray(), object :
            CustomAdapterListener {
            override fun clickItem(position: Int) {
                when (anchor.id) {
                    viewHuongnha.id -> {
                        // lsDirections[position] works because this popup's labels were built from
                        // lsDirections in the same order.
                        huongNha = lsDirections[position]
                        tvHuongNha.text = datas[position]
                        popupWindow.dismiss()
                    }
                    viewHuongBanCong.id -> {
                        huongBanCong = lsDirections[position]
                        tvHuongBanCong.text = datas[position]
                        popupWindow.dismiss()
                    }
                    viewLoaiGiaoDich.id -> {
                        // Changing loaiGD resets loaiBDS and its label, since the old category may
                        // not exist in the new list.
                        loaiGD = resources.getIntArray(R.array.list_giao_dich_value)[position]
                        tvLoaiGiaoDich.text = datas[position]
                        popupWindow.dismiss()

                        loaiBDS = 0
                        tvLoaiBDS.text = getString(R.string.title_chon_loai_bds)

                        dividerLoaiGiaoDich.setBackgroundResource(R.color.bottom_home_color)
                        tvLoaiGiaoDichError.visibility = View.GONE
                    }
                    viewLoaiBDS.id -> {
                        // When loaiGD is neither known value, loaiBDS keeps its old value but the
                        // label still changes to the tapped text.
                        if(loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1])
                        {
                            loaiBDS = resources.getIntArray(R.array.list_giao_dich_ban_value)[position]
                        }
                        else if(loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2])
                        {
                            loaiBDS = resources.getIntArray(R.array.list_giao_dich_cho_thue_value)[position]
                        }

                        tvLoaiBDS.text = datas[position]
                        popupWindow.dismiss()

                        dividerLoaiBDS.setBackgroundResource(R.color.bottom_home_color)
                        tvLoaiBDSError.visibility = View.GONE
                    }
                    viewLoaiTin.id -> {
                        loaiTin =  resources.getIntArray(R.array.list_loai_tin_value)[position]
                        tvLoaiTin.text = datas[position]
                        popupWindow.dismiss()

                        // 1 hides the notice, 2 shows one fixed text, and any other value shows
                        // the second text.
                        if(loaiTin == 1)
                        {
                            tvLoaiTinThongBao.visibility = View.GONE
                        }
                        else
                        {
                            tvLoaiTinThongBao.visibility = View.VISIBLE
                            if(loaiTin == 2)
                            {
                                tvLoaiTinThongBao.text = "TIN VIP DƯỚI TIN SIÊU VIP TRONG KẾT QUẢ TÌM KIẾM TƯƠNG ỨNG (5.000Đ/NGÀY)"
                            }
                            else
                            {
                                tvLoaiTinThongBao.text = "TIN SIÊU VIP ĐƯỢC HIỂN THỊ TRÊN ĐẦU TRONG KẾT QUẢ TÌM KIẾM TƯƠNG ỨNG (15.000Đ/NGÀY)"

                            }
                        }
                    }
                    layoutUnit.id -> {
                        tvUnit.text = resources.getStringArray(R.array.list_donvi)[position]
                        popupWindow.dismiss()
                    }
                }

            }
        })

        popupWindow.showAsDropDown(anchor)
    }

    /**
     * Handles every successful reply, told apart by URL text. Any exception inside is caught
     * below, and only URLs containing post-real-estate get a toast.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        mSwipeRefreshLayout.isRefreshing = false

        try {
            // Builds the direction cache: a placeholder item with title_chon_huong as its value
            // and no id set goes first, then the server's items. This is written into the app-wide
            // list and copied into lsDirections.
            if(url.endsWith("api/direction-list"))
            {
                val dataType = object : TypeToken<ArrayList<CategoryItem>>(){}.type
                var lsCategoryItem = Gson().fromJson<ArrayList<CategoryItem>>(data, dataType)

                var cateChonHuong = CategoryItem()
                cateChonHuong.value = getString(R.string.title_chon_huong)
                MyAppication.instance?.lsDirections?.add(cateChonHuong)
                MyAppication.instance?.lsDirections?.addAll(lsCategoryItem)
                lsDirections.addAll(MyAppication.instance?.lsDirections!!)

                // The popup opens only when the server returned at least one item beyond the
                // placeholder.
                if(lsDirections.size > 1)
                {
                    if(loaiHuong == 0)
                    {
                        selectCategory(lsDirections.map { it.value!! }, viewHuongnha)
                    }
                    else
                    {
                        selectCategory(lsDirections.map { it.value!! }, viewHuongBanCong)
                    }
                }
            }
            else if(url.contains("edit-real-estate"))
            {
                var status = JSONObject(data).getInt("status")
                var msg = JSONObject(data).getString("msg")

                // Status 0 shows msg in a dialog whose buttons both set DangTinVIPActivity.refresh
                // and close this screen. Any other status shows msg and keeps the form open for
                // another try.
                if (status == 0) {
                    val fragment: MFDialogFragment = MFDialogFragment.newInstance(
                        getString(R.string.title_thong_bao),
                        msg,
                        getString(R.string.title_close), ""
                    )

                    fragment.setESDialogFragmentListener(object:
                        MFDialogFragment.MFDialogFragmentListener {
                        override fun positiveClick() {
                            DangTinVIPActivity.refresh = true
                            finish()
                        }

                        override fun negativeClick() {
                            DangTinVIPActivity.refresh = true
                            finish()
                        }
                    })
                    fragment.show(supportFragmentManager, "dialog")
                } else {
                    MFDialogFragment
                        .newInstance(
                            getString(R.string.title_thong_bao),
                            msg,
                            getString(R.string.title_close), ""
                        )
                        .show(supportFragmentManager, "dialog")
                }
            }
            else
                if(url.contains("api/account/upload-images"))
                {
                    try {
                        // A missing "img" key throws JSONException, which is caught here, so the
                        // failure dialog appears and the edit is not sent.
                        var img = JSONObject(data).getString("img")
                        Utils.Log("result image upload: $img")
                        dangTin(img)
                    } catch (e: Exception) {
                        MFDialogFragment
                            .newInstance(
                                getString(R.string.title_thong_bao),
                                "Tải ảnh lên thất bại, vui lòng thử lại",
                                getString(R.string.title_close), ""
                            )
                            .show(supportFragmentManager, "dialog")
                    }
                }
                else
                    if(url.contains("api/real-estate/detail"))
                    {
                        // Fills fields that DSTinRao does not carry. Each value is applied only
                        // when present, so fields the user already typed are kept when the reply
                        // lacks them.
                        val realEstate = Gson().fromJson<RealEstate>(data, RealEstate::class.java)

                        if(realEstate.body != null)
                        {
                            edNoiDung.setText(realEstate.body!!)
                        }

                        if(realEstate.moreInfo != null)
                        {
                            if (realEstate.moreInfo!!.noiThat != null) {
                                edNoiThat.setText(realEstate.moreInfo!!.noiThat)
                            }

                            if (realEstate.moreInfo?.matTien != null) {
                                edMatTien.setText(realEstate.moreInfo?.matTien.toString())
                            }

                            if (realEstate.moreInfo?.duongVao != null) {
                                edDuongVao.setText(realEstate.moreInfo?.duongVao.toString())
                            }

                            if (realEstate.moreInfo?.soTang != null) {
                                edSoTang.setText(realEstate.moreInfo?.soTang.toString())
                            }

                            if (realEstate.moreInfo?.soPhong != null) {
                                edSoPhong.setText(realEstate.moreInfo?.soPhong.toString())
                            }

                            if (realEstate.moreInfo?.wc != null) {
                                edSoWC.setText(realEstate.moreInfo?.wc.toString())
                            }

                            // Saved directions are shown and kept only when lsDirections is already loaded.
                            if(realEstate.moreInfo!!.huongBanCong != null && !lsDirections.isNullOrEmpty())
                            {
                                val huongBC = lsDirections.firstOrNull { huong -> huong.id == realEstate.moreInfo?.huongBanCong?.toInt() }
                                if(huongBC != null)
                                {
                                    tvHuongBanCong.text = huongBC.value
                                    huongBanCong = huongBC
                                }
                            }

                            if(realEstate.moreInfo!!.dicrection != null && !lsDirections.isNullOrEmpty())
                            {
                                val huongN = lsDirections.firstOrNull { huong -> huong.id == realEstate.moreInfo?.dicrection?.toInt() }
                                if(huongN != null)
                                {
                                    tvHuongNha.text = huongN.value
                                    huongNha = huongN
                                }
                            }
                        }

                        // Contact details from the listing replace any profile values set in
                        // initUI.
                        if(realEstate.contactInfo != null)
                        {
                            if(realEstate.contactInfo!!.name != null)
                            {
                                edHoTen.setText(realEstate.contactInfo?.name)
                            }
                            if(realEstate.contactInfo!!.address != null)
                            {
                                edDiaChi.setText(realEstate.contactInfo?.address)
                            }
                            if(realEstate.contactInfo!!.email != null)
                            {
                                edEmail.setText(realEstate.contactInfo?.email)
                            }
                            if(realEstate.contactInfo!!.phone != null)
                            {
                                edPhone.setText(realEstate.contactInfo?.phone)
                            }
                        }

                        // lat and lng are text. A value that is not a number is dropped by the
                        // inner catch. latLng is kept either way; the marker and camera need the map.
                        if(realEstate.lat != null && realEstate.lng != null)
                        {
                            try {
                                val currentLocation = LatLng(realEstate.lat!!.toDouble(), realEstate.lng!!.toDouble())
                                latLng = currentLocation
                                if (::mMap.isInitialized) {
                                    mMap.addMarker(MarkerOptions().position(currentLocation))
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 12f))
                                }
                            } catch (ex: Exception) {
                            }
                        }

                        // Shows the saved unit; a missing unit keeps the current label.
                        if(realEstate.unit != null)
                        {
                            tvUnit.text = realEstate.unit
                        }
                    }
        }
        catch (ex: Exception)
        {
            // Parse errors for other URLs are silent, and the spinner has already been stopped
            // above.
            if(url.contains("post-real-estate"))
            {
                showToast(getString(R.string.title_load_data_error))
            }
        }
    }

    /**
     * Shows the refresh spinner while a request is in flight; getResponse and getError turn it
     * off.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
    }

    /**
     * Any failed request stops the spinner and shows the same generic toast.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        mSwipeRefreshLayout.isRefreshing = false
        showToast(getString(R.string.title_load_data_error))
    }

    /**
     * New picks go to the front so the empty entry stays last, for example ["x", ""] plus "y"
     * gives ["y", "x", ""].
     */
    override fun chooseImagePath(path: String) {
        super.chooseImagePath(path)
        lsImages.add(0, path)
        mRecyclerViewImages.adapter?.notifyDataSetChanged()
    }
}
