/*
 * Runs the form for posting a classified real-estate listing. It collects the post type,
 * transaction and property type, city, district, street, project, directions, price, area, images,
 * contact details and a map point, then submits them. The form can be prefilled from a WareHouse
 * passed as JSON in the intent. Places are picked in separate chooser activities whose JSON
 * results return through onActivityResult, and each new choice clears the choices that depend on
 * it; short lists open in a popup through selectCategory. Submitting runs checkInput, then uploads
 * any chosen image files, and dangTin sends the listing only after the upload reply reaches
 * getResponse, which routes every network reply by URL.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ImageDangTinAdapter
import com.ralmeno.khonhadat.adapter.ProjectCategoryAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.MoneyTextWatcher
import com.ralmeno.khonhadat.model.CategoryItem
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.model.WareHouse
import com.ralmeno.khonhadat.network.ApiClient
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_dang_tin_rao_vat.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Implements OnMapReadyCallback so the map fragment found in initUI hands its GoogleMap to
 * onMapReady. Until that call mMap is uninitialized, so the reset button and the chooser results
 * that touch the map need the map to be ready first.
 */
class DangTinRaoVatActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Post type value from list_loai_tin_value. initUI replaces this default with the array's
     * first entry, and getResponse compares against that first entry to choose between a plain
     * confirmation and the VIP flow.
     */
    var loaiTin = 1
    /**
     * Transaction type value from list_giao_dich_value, with 0 meaning none chosen. checkInput
     * rejects 0, and the property-type list offered depends on whether this equals the second or
     * the third array entry.
     */
    var loaiGD = 0
    /**
     * Property type value from the sale or rent value array picked by loaiGD, with 0 meaning none
     * chosen. It is reset to 0 whenever the transaction type changes, because the two lists
     * differ.
     */
    var loaiBDS = 0
    /**
     * All four location choices are held as City objects. A district can only be picked once city
     * is set, and a street or project only once district is set.
     */
    var city: City? = null
    var district: City? = null
    var street: City? = null
    var project: City? = null
    private lateinit var mMap: GoogleMap
    var huongNha: CategoryItem? = null
    var huongBanCong: CategoryItem? = null
    /**
     * Direction choices shown in the house and balcony popups. Popup positions index straight into
     * this list, so its order must match the strings passed to selectCategory.
     */
    var lsDirections: ArrayList<CategoryItem> = arrayListOf()
    /**
     * Tells getResponse which popup to open once a fetched direction list arrives: 0 for house
     * direction, 1 for balcony direction.
     */
    var loaiHuong = 0
    var calendarNgayHetHan : Calendar? = null
    /**
     * Image paths, with an empty string kept as the last element. New paths are inserted before
     * it, and uploadImage drops the empty entries before sending.
     */
    val lsImages = arrayListOf("")

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Set only by a tap on the map and sent as mapX/mapY. Null means no point was chosen.
     */
    var latLng: LatLng? = null
    var wareHouse: WareHouse? = null

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to recognise the location permission
         * answer.
         */
        private val REQUEST_LOCATION = 123
        /**
         * Intent extra keys. WAREHOUSE_TAG carries a WareHouse as JSON, and LOAI_TIN_TAG carries
         * an Int position into the post type arrays rather than a type value.
         */
        val WAREHOUSE_TAG = "wh"
        val LOAI_TIN_TAG = "loaitin"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dang_tin_rao_vat)

        initUI()
    }

    /**
     * Wires up the whole screen in order. It reads the intent extras into the form, sets up the
     * image grid with drag reordering, sizes the map, and shows either the post type selector or
     * the contact block depending on login. It then attaches the click handlers in initEvent.
     */
    private fun initUI() {
        loaiTin = resources.getIntArray(R.array.list_loai_tin_value)[0]

        // The swipe layout only serves as a progress indicator for startRequest, getResponse and
        // getError, so pull-to-refresh is turned off.
        mSwipeRefreshLayout.isEnabled = false

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Copies the app-wide cached directions; the !! throws if the application instance or its
        // list is null. If the copied list is empty, the direction pickers fetch it on their first
        // tap.
        lsDirections.addAll(MyAppication.instance?.lsDirections!!)
        edGia.addTextChangedListener(MoneyTextWatcher(edGia))

        if(intent != null){
            if (intent.extras != null) {
                val gson = Gson()
                // Gson returns null when the extra is absent, and initData accepts a null
                // WareHouse.
                wareHouse = gson.fromJson(intent?.extras?.getString(WAREHOUSE_TAG), WareHouse::class.java)
                initData(wareHouse)

                // get is used first to test for presence, because getInt returns 0 for a missing
                // key, which would silently pick the first post type.
                val loaitin = intent?.extras?.get(LOAI_TIN_TAG)
                if (loaitin != null) {
                    val loaitinPos = intent?.extras?.getInt(LOAI_TIN_TAG)
                    // The extra is a position into both arrays. For example, position 1 selects
                    // the second value and the second name of the post type arrays.
                    loaiTin = resources.getIntArray(R.array.list_loai_tin_value)[loaitinPos!!]
                    tvLoaiTin.text = resources.getStringArray(R.array.list_loai_tin_name)[loaitinPos]
                }
            }
        }

        imvBack.setOnClickListener {
            onBackPressed()
        }

        // Shows three images per row. Nested scrolling is off so the grid scrolls together with
        // the outer scroll view.
        mRecyclerViewImages.layoutManager = GridLayoutManager(this, 3)
        mRecyclerViewImages.isNestedScrollingEnabled = false
        val listener = DangTinImageListener(this)
        mRecyclerViewImages.adapter = ImageDangTinAdapter(this, lsImages, listener)

        // Reordering is drag-only. A long press starts a drag in any of the four directions, and
        // item swiping is disabled, so swipe gestures do not remove images.
        val itemTouchHelperCallback = object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean {
                return true
            }

            override fun isItemViewSwipeEnabled(): Boolean {
                return false
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT

                val swipeFlags = if(isItemViewSwipeEnabled) ItemTouchHelper.START or ItemTouchHelper.END else 0
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)

            }


            override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Only rows of the same view type can swap places.
                if (source.itemViewType != target.itemViewType){
                    return false
                }


                // Notify the adapter of the move
                val fromPosition = source.adapterPosition
                val toPosition = target.adapterPosition
                // Remove-then-insert moves one item and shifts the items between. For example,
                // moving from 0 to 2 in [a, b, c, ""] gives [b, c, a, ""]. The list and the
                // adapter must change together, or positions will disagree.
                val itemToSwap = lsImages.removeAt(fromPosition)
                lsImages.add(toPosition, itemToSwap)
                recyclerView.adapter?.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Remove from adapter
                // Notify the adapter of the dismissal
                val adapterPosition = viewHolder.adapterPosition
                lsImages.removeAt(adapterPosition)
                mRecyclerViewImages.adapter?.notifyItemRemoved(adapterPosition)
            }
        }

        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(mRecyclerViewImages)

        // Setting the map container's height to the screen width in pixels makes the map square.
        val params = layoutMap.layoutParams
        val w = resources.displayMetrics.widthPixels //get telephone width
        params.height = w
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // The map sits inside the scroll view. While a finger is down or moving, the scroll view
        // is told not to take the gesture so the map can pan, and on release scrolling is handed
        // back. Returning false on down and move lets the event pass on to the map underneath.
        transparentImageView.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Disallow ScrollView to intercept touch events.
                    mainScrollView.requestDisallowInterceptTouchEvent(true)
                    // Disable touch on transparent view
                    false
                }

                MotionEvent.ACTION_UP -> {
                    // Allow ScrollView to intercept touch events.
                    mainScrollView.requestDisallowInterceptTouchEvent(false)
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    mainScrollView.requestDisallowInterceptTouchEvent(true)
                    false
                }

                else -> true
            }
        }

        // Guests enter their contact details themselves and cannot pick the post type. Logged-in
        // users get the post type selector instead, and the hidden contact fields are prefilled
        // from their profile, skipping null or empty values.
        if(MyAppication.instance?.userLogin == null){
            layoutLoaiTin.visibility = View.GONE
            layoutThongTinLienHe.visibility = View.VISIBLE
        } else {
            layoutLoaiTin.visibility = View.VISIBLE
            layoutThongTinLienHe.visibility = View.GONE

            var temp = MyAppication.instance?.userLogin?.fullname
            if(temp != null && !temp.isEmpty()){
                edHoTen.setText(temp)
            }

            temp = MyAppication.instance?.userLogin?.phone
            if(temp != null && !temp.isEmpty()){
                edPhone.setText(temp)
            }

            temp = MyAppication.instance?.userLogin?.address
            if(temp != null && !temp.isEmpty()){
                edDiaChi.setText(temp)
            }

            temp = MyAppication.instance?.userLogin?.email
            if(temp != null && !temp.isEmpty()){
                edEmail.setText(temp)
            }
        }

        initEvent()
    }

    /**
     * Attaches the handlers for every selector, both post buttons and the reset button. Selectors
     * backed by string arrays open selectCategory anchored on a view whose id later decides which
     * field the chosen item updates.
     */
    private fun initEvent(){
        layoutLoaiTin.setOnClickListener {
            val stringArray = resources.getStringArray(R.array.list_loai_tin_name)
            val lsSource = stringArray.toList()

            selectCategory(lsSource, viewLoaiTin)
        }

        layoutLoaiGiaoDich.setOnClickListener {
            val stringArray = resources.getStringArray(R.array.list_giao_dich_name)
            val lsSource = stringArray.toList()

            selectCategory(lsSource, viewLoaiGiaoDich)
        }

        layoutUnit.setOnClickListener {
            val stringArray = resources.getStringArray(R.array.list_donvi)
            val lsSource = stringArray.toList()

            // Here the layout itself is the anchor, so selectCategory matches on layoutUnit's id.
            selectCategory(lsSource, layoutUnit)
        }

        layoutLoaiBDS.setOnClickListener {
            // Property types depend on the transaction type, so a transaction type must be chosen
            // first.
            if(loaiGD == 0){
                this.showToast("Vui lòng chọn loại giao dịch")
                return@setOnClickListener
            }

            // The second array value opens the sale list and the third opens the rent list; any
            // other value opens nothing.
            val stringArray = when(loaiGD){
                resources.getIntArray(R.array.list_giao_dich_value)[1] -> {
                    resources.getStringArray(R.array.list_giao_dich_ban_name)

                }

                resources.getIntArray(R.array.list_giao_dich_value)[2] -> {
                    resources.getStringArray(R.array.list_giao_dich_cho_thue_name)

                }
                else -> return@setOnClickListener
            }

            val lsSource = stringArray.toList()
            selectCategory(lsSource, viewLoaiBDS)
        }

        layoutThanhPho.setOnClickListener {
            val intent = Intent(this, ChonTinhThanhActivity::class.java)
            startActivityForResult(intent, ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE)
        }

        layoutQuanHuyen.setOnClickListener {
            // Districts are listed per city, so a city is required first and its id is passed to
            // the chooser.
            if(city == null){
                this.showToast("Vui lòng chọn thành phố")
            } else{
                val intent = Intent(this, ChonQuanHuyenActivity::class.java)
                intent.putExtra(ChonQuanHuyenActivity.THANH_PHO_ID_TAG, city?.id)
                startActivityForResult(intent, ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE)
            }
        }

        layoutDuongPho.setOnClickListener {
            // Streets are listed per district, so the district id is passed and a district is
            // required first.
            if(district == null){
                this.showToast("Vui lòng chọn quận huyện")
            } else{
                val intent = Intent(this, ChonDuongPhoActivity::class.java)
                intent.putExtra(ChonDuongPhoActivity.QUAN_HUYEN_ID_TAG, district?.id)
                startActivityForResult(intent, ChonDuongPhoActivity.CHON_DUONG_PHO_REQUEST_CODE)
            }
        }

        layoutDuAn.setOnClickListener {
            // Projects are also listed per district, so they need a district just like streets.
            if(district == null){
                this.showToast("Vui lòng chọn quận huyện")
            } else{
                val intent = Intent(this, ChonDuAnActivity::class.java)
                intent.putExtra(ChonDuAnActivity.QUAN_HUYEN_ID_TAG, district?.id)
                startActivityForResult(intent, ChonDuAnActivity.CHON_DU_AN_REQUEST_CODE)
            }
        }

        layoutHuongNha.setOnClickListener {
            loaiHuong = 0

            // An empty direction list triggers a fetch, and getResponse opens the popup for the
            // side set in loaiHuong just above. The map over values with !! throws if any item has
            // no value.
            if(lsDirections.isEmpty()){
                makeApiRequest(ApiClient.getApiService(this).getDirectionList(), true)

            } else {
                val lsSource = lsDirections.map { it.value!! }
                selectCategory(lsSource, viewHuongnha)
            }
        }

        layoutHuongBanCong.setOnClickListener {
            loaiHuong = 1

            if(lsDirections.isEmpty()){
                makeApiRequest(ApiClient.getApiService(this).getDirectionList(), true)

            } else {
                val lsSource = lsDirections.map { it.value!! }
                selectCategory(lsSource, viewHuongBanCong)
            }
        }

        // The date picker handling sits in InitEventDateClickListener; dangTin later reads the
        // expiry date back from the text of tvNgayHetHan.
        layoutNgayHetHan.setOnClickListener(InitEventDateClickListener(this))


        // Both post buttons run the same chain: validate, upload the images, then post.
        tvDangTin.setOnClickListener {
            uploadImage()
        }

        tvDangTin2.setOnClickListener {
            uploadImage()
        }

        // Returns the form to its starting state. Clearing a parent choice here also clears its
        // dependent choices, the same way onActivityResult does.
        tvNhapLai.setOnClickListener {
            loaiTin = 1
            tvLoaiTin.text = resources.getStringArray(R.array.list_loai_tin_name)[0]
            tvLoaiTinThongBao.visibility = View.GONE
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

            // Drops every image path and keeps only the empty placeholder, so ["a", "b", ""]
            // becomes [""].
            lsImages.retainAll(listOf(""))
            mRecyclerViewImages.adapter?.notifyDataSetChanged()

            edTieuDe.setText("")
            edNoiDung.setText("")
            edLinkYoutube.setText("")

            edGia.setText("")
            tvUnit.text = getString(R.string.title_thoa_thuan)
            edDienTich.setText("")

            edMatTien.setText("")
            edDuongVao.setText("")
            edSoTang.setText("")
            edSoPhong.setText("")
            edSoWC.setText("")
            edNoiThat.setText("")

            // Logged-in users keep their prefilled contact fields.
            if(MyAppication.instance?.userLogin == null) {
                edHoTen.setText("")
                edPhone.setText("")
                edDiaChi.setText("")
                edEmail.setText("")
            }

            // Needs onMapReady to have run, because mMap is lateinit. Setting latLng to null also
            // means no point is posted.
            mMap.clear()
            latLng = null
        }
    }

    /**
     * Prefills the form from a WareHouse. The transaction type must be applied before the
     * category, because the category's name array is picked by loaiGD. Each id becomes a display
     * name through its index in the matching value array, so the id must appear there; indexOf
     * returns -1 otherwise.
     */
    private fun initData(wareHouse: WareHouse?) {
        if(wareHouse?.typeId != null){
            loaiGD = wareHouse?.typeId!!
            val pos = resources.getIntArray(R.array.list_giao_dich_value).indexOf(loaiGD)
            tvLoaiGiaoDich.text = resources.getStringArray(R.array.list_giao_dich_name)[pos]
        }

        if(wareHouse?.catId != null) {
            loaiBDS = wareHouse?.catId!!
            // If loaiGD is neither the second nor the third transaction value, loaiBDS is still
            // set but its label stays unchanged.
            when (loaiGD) {
                resources.getIntArray(R.array.list_giao_dich_value)[1] -> {
                    val pos = resources.getIntArray(R.array.list_giao_dich_ban_value).indexOf(loaiBDS)
                    tvLoaiBDS.text = resources.getStringArray(R.array.list_giao_dich_ban_name)[pos]
                }

                resources.getIntArray(R.array.list_giao_dich_value)[2] -> {
                    val pos = resources.getIntArray(R.array.list_giao_dich_cho_thue_value).indexOf(loaiBDS)
                    tvLoaiBDS.text = resources.getStringArray(R.array.list_giao_dich_cho_thue_name)[pos]
                }
            }
        }

        // Each place is rebuilt as a City from the WareHouse id and name, created if it is absent,
        // with the name stored in both name fields.
        if(wareHouse?.cityName != null) {
            if (city == null)
                city = City()

            city?.id = wareHouse.cityId
            city?.name = wareHouse.cityName
            city?.name2 = wareHouse.cityName
            tvThanhPho.text = wareHouse.cityName
        }

        if(wareHouse?.districtName != null) {
            if (district == null)
                district = City()

            district?.id = wareHouse.districtId
            district?.name = wareHouse.districtName
            district?.name2 = wareHouse.districtName
            tvQuanHuyen.text = wareHouse.districtName
        }


        if(wareHouse?.streetName != null) {
            if (street == null)
                street = City()

            street?.id = wareHouse.streetId
            street?.name = wareHouse.streetName
            street?.name2 = wareHouse.streetName
            tvDuongPho.text = wareHouse.streetName
        }

        if(wareHouse?.projectName != null) {
            if (project == null)
                project = City()

            project?.id = wareHouse.projectId
            project?.name = wareHouse.projectName
            project?.name2 = wareHouse.projectName
            tvDuAn.text = wareHouse.projectName
        }

        // Title and body are always set from the WareHouse, while phone and area are set only when
        // they are non-empty.
        edTieuDe.setText(wareHouse?.name)
        edNoiDung.setText(wareHouse?.body)

        wareHouse?.contactMobile?.let {
            if (it.isNotEmpty())
                edPhone.setText(it)
        }


        wareHouse?.area?.let {
            if (it.isNotEmpty())
                // The unit is stripped from the area so it can be parsed as a number later; for
                // example, "75 m2" becomes "75".
                edDienTich.setText(it.replace("m2", "").trim())
        }
    }

    fun dangTin(uploadedImages: String){
        // Guests post with an empty token.
        val token = if (MyAppication.instance?.userLogin != null) MyAppication.instance?.userLogin?.token else ""

        val titles = edTieuDe.text.toString().trim()
        val body = edNoiDung.text.toString().trim()
        val images = if(uploadedImages.isEmpty()) null else uploadedImages
        val video = edLinkYoutube.text.toString().trim()
        val pricetemp = edGia.text.toString().trim()
        val price = if(pricetemp.isEmpty()) null else Utils.priceFormatter.parse(pricetemp).toDouble()
        val unit = tvUnit.text.toString().trim()
        val areatemp =  edDienTich.text.toString().trim()
        val area = if(areatemp.isEmpty()) null else areatemp.toDouble()
        val mapInfo: String? = null
        // mapX carries the latitude and mapY the longitude of the tapped point.
        val mapX = if(latLng != null) latLng?.latitude.toString() else null
        val mapY = if(latLng != null) latLng?.longitude.toString() else null

        val cityId = city?.id

        val districtId = district?.id
        val streetId = street?.id
        val projectId = project?.id
        val categoryId = loaiBDS
        val typeId = loaiGD

        val mobile = edPhone.text.toString().trim()
        val name = edHoTen.text.toString().trim()
        val email = edEmail.text.toString().trim()
        val address = edDiaChi.text.toString().trim()

        val mattientemp = edMatTien.text.toString().trim()
        val mattien = if(mattientemp.isEmpty()) null else mattientemp.toDouble()

        val duongvaotemp = edDuongVao.text.toString().trim()
        val duongvao = if(duongvaotemp.isEmpty()) null else duongvaotemp.toDouble()
        val direction = huongNha?.id?.toString()
        val huongbancong = huongBanCong?.id?.toString()

        val sotangtemp = edSoTang.text.toString().trim()
        val sotang = if(sotangtemp.isEmpty()) null else sotangtemp.toDouble()

        val sophongtemp = edSoPhong.text.toString().trim()
        val sophong = if(sophongtemp.isEmpty()) null else sophongtemp.toInt()

        val wctemp = edSoWC.text.toString().trim()
        val wc = if(wctemp.isEmpty()) null else wctemp.toInt()

        val noithat = edNoiThat.text.toString().trim()
        // The expiry date is sent as the displayed text, or null when none was picked.
        val date = tvNgayHetHan.text.toString().trim()
        val endDate = if(date.isEmpty()) null else date


        Utils.Log("subject: $titles")
        Utils.Log("body: $body")
        Utils.Log("images: $images")
        Utils.Log("video: $video")
        Utils.Log("price: $price")
        Utils.Log("unit: $unit")
        Utils.Log("area: $area")
        Utils.Log("mapx: $mapX")
        Utils.Log("mapy: $mapY")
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
        Utils.Log("noithat: $endDate")

        // Hides the keyboard, then sends the request. The arguments are positional and mostly
        // nullable, so their order must match the dangTinRaoVat parameter list exactly.
        this.hideVK()
        makeApiRequest(ApiClient.getApiService(this).dangTinRaoVat(token, titles,
            body, images, video, price, unit, area, mapX, mapY, mapInfo,
            cityId, districtId, streetId, projectId, 0,
            categoryId, typeId, mobile, name, email, address,
            mattien, duongvao, direction, huongbancong,
            sotang, sophong, wc, noithat, endDate), true)
    }

    /**
     * Entry point for the post buttons. When validation passes, the local image paths are sent as
     * one multipart request and the post waits for that reply. With no images, the post is sent at
     * once with an empty image string.
     */
    fun uploadImage(){
        if(checkInput()) {
            // Drops the empty placeholder kept at the end of lsImages.
            val mylsImages = lsImages.filter {
                it.length > 0
            }

            if (mylsImages.isNotEmpty()) {
                val imagesData = ArrayList<MultipartBody.Part>()
                for (url in mylsImages) {
                    val file = File(url)

                    // Each file becomes a part under the same field name, "images", carrying its
                    // file name and an image media type.
                    imagesData.add(
                        MultipartBody.Part.createFormData(
                            "images",
                            file.name,
                            RequestBody.create(MediaType.parse("image/*"), file)
                        )
                    )
                }

                makeApiRequest(ApiClient.getApiService(this).uploadImageRaoVat(imagesData), true)
            } else {
                dangTin("")
            }
        }
    }

    /**
     * Validates the form, marks each bad field and scrolls to where the problems are. Contact name
     * and phone are checked only for guests. The title needs at least 10 characters. Body and
     * video link are optional, but a body needs 20 characters, and a link needs 20 characters and
     * an http prefix. Transaction type, property type, city and district are required.
     */
    fun checkInput(): Boolean{
        var myValidate = true
        val titles = edTieuDe.text.toString().trim()
        val body = edNoiDung.text.toString().trim()
        val video = edLinkYoutube.text.toString().trim()


        val price = edGia.text.toString().trim()
        val unit = tvUnit.text.toString().trim()
        val dientich =  edDienTich.text.toString().trim()

        val name = edHoTen.text.toString().trim()
        val mobile = edPhone.text.toString().trim()
        val address = edDiaChi.text.toString().trim()
        val email = edEmail.text.toString().trim()

        if(MyAppication.instance?.userLogin == null){
            if (name.isEmpty()) {
                edHoTen.error = "Hãy nhập họ tên"
                myValidate = false
            } else {
                edHoTen.error = null
            }

            if (mobile.isEmpty()) {
                edPhone.error = "Hãy nhập số điện thoại"
                myValidate = false
            } else {
                edPhone.error = null
            }
        }

        // Length is measured after trimming. For example, a title of nine characters fails even if
        // it was longer with surrounding spaces.
        if (titles.length < 10) {
            edTieuDe.error = "Hãy nhập tiêu đề (10 - 100 ký tự)"
            myValidate = false
        } else {
            edTieuDe.error = null
        }

        if (body.isNotEmpty() && body.length < 20) {
            edNoiDung.error = "Nội dung từ 20 ký tự đến 4000 ký tự"
            myValidate = false
        } else {
            edNoiDung.error = null
        }

        // A short link fails on length before the prefix is checked. A long link without an http
        // prefix, in any letter case, fails on format.
        if(video.isNotEmpty() && video.length < 20){
            edLinkYoutube.error = "Link video từ 20 ký tự đến 4000 ký tự"
            myValidate = false
        } else if(video.length >= 20 && !video.startsWith("http", true)){
            edLinkYoutube.error = "Link video sai định dạng"
            myValidate = false
        }else {
            edLinkYoutube.error = null
        }

        // Selector rows have no error property, so they show a failure with a colored divider and
        // an error label, which the scroll decision below reads back.
        if(loaiGD == 0){
            dividerLoaiGiaoDich.setBackgroundResource(R.color.color_remove)
            tvLoaiGiaoDichError.visibility = View.VISIBLE
            myValidate = false
        } else {
            dividerLoaiGiaoDich.setBackgroundResource(R.color.bottom_home_color)
            tvLoaiGiaoDichError.visibility = View.GONE
        }

        if(loaiBDS == 0){
            dividerLoaiBDS.setBackgroundResource(R.color.color_remove)
            tvLoaiBDSError.visibility = View.VISIBLE
            myValidate = false
        } else {
            dividerLoaiBDS.setBackgroundResource(R.color.bottom_home_color)
            tvLoaiBDSError.visibility = View.GONE
        }

        if(city == null){
            dividerThanhPho.setBackgroundResource(R.color.color_remove)
            tvThanhPhoError.visibility = View.VISIBLE
            myValidate = false
        } else {
            dividerThanhPho.setBackgroundResource(R.color.bottom_home_color)
            tvThanhPhoError.visibility = View.GONE
        }

        if(district == null){
            dividerQuanHuyen.setBackgroundResource(R.color.color_remove)
            tvQuanHuyenError.visibility = View.VISIBLE
            myValidate = false
        } else {
            dividerQuanHuyen.setBackgroundResource(R.color.bottom_home_color)
            tvQuanHuyenError.visibility = View.GONE
        }

        // The scroll target depends on where the errors are. With no errors it returns at once.
        // Errors only in the bottom contact fields scroll to the bottom, and any error above them
        // scrolls to the top. The scroll is posted so it runs after the error states are laid out.
        if (edTieuDe.error == null && edNoiDung.error == null && edLinkYoutube.error == null
            && tvLoaiGiaoDichError.visibility != View.VISIBLE
            && tvLoaiBDSError.visibility != View.VISIBLE
            && tvThanhPhoError.visibility != View.VISIBLE
            && tvQuanHuyenError.visibility != View.VISIBLE
            && edHoTen.error == null && edPhone.error == null) {
            return myValidate
        } else if (edTieuDe.error == null && edNoiDung.error == null && edLinkYoutube.error == null
            && tvLoaiGiaoDichError.visibility != View.VISIBLE
            && tvLoaiBDSError.visibility != View.VISIBLE
            && tvThanhPhoError.visibility != View.VISIBLE
            && tvQuanHuyenError.visibility != View.VISIBLE) {
            // Only the contact fields at the bottom are invalid
            mainScrollView.post {
                mainScrollView.fullScroll(NestedScrollView.FOCUS_DOWN)
            }
            return myValidate
        } else{
            mainScrollView.post{
                mainScrollView.scrollTo(0,0)
            }
        }



        return myValidate
    }

    /**
     * Stores the map, centers it on a fixed starting coordinate and installs the tap handler that
     * records latLng. It then either asks for location permission or moves the camera to the
     * device's last known location.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            Utils.Log("onMapReady")
            mMap = googleMap
            val myLoc = LatLng(21.0278, 105.8342)
            mMap.addMarker(MarkerOptions().position(myLoc).title("Hà nội"))
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLoc, 15f))

            mMap.clear()
            // Each tap replaces any earlier marker with one at the tapped point, so only one point
            // is kept.
            mMap.setOnMapClickListener { latLng ->
                mMap.clear()
                this.latLng = latLng
                mMap.addMarker(MarkerOptions().position(latLng).title("site.example"))
            }


            // Permission is requested only when neither fine nor coarse location is granted, and
            // the answer arrives in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_LOCATION)
            } else {
                // lastLocation can be null when the device has no cached fix, and the camera then
                // stays where it is.
                fusedLocationClient?.lastLocation?.addOnSuccessListener { location : Location? ->
                    if (location == null)
                        return@addOnSuccessListener

                    val locationZoom = LatLng(location.latitude, location.longitude)
                    mMap.addMarker(MarkerOptions().position(locationZoom))
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationZoom, 15f))
                    mMap.clear()
                }
            }
        }
    }

    /**
     * Handles the answer to the request made in onMapReady. Only the first result, fine location,
     * is checked, and the camera then goes to the last known location as in onMapReady.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fusedLocationClient?.lastLocation?.addOnSuccessListener { location : Location? ->
                    if (location == null)
                        return@addOnSuccessListener

                    Utils.Log("lat lng ${location.latitude} - ${location.longitude}")
                    val locationZoom = LatLng(location.latitude, location.longitude)
                    mMap.addMarker(MarkerOptions().position(locationZoom))
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationZoom, 15f))
                    mMap.clear()
                }
            }
        }
    }

    /**
     * Geocodes a place name and takes the first of up to five matches. It returns null when
     * nothing matches or the geocoder throws IOException, and callers then leave the map alone.
     * The lookup runs synchronously on the calling thread.
     */
    fun getLocationFromAddress(context: Context?, strAddress: String?): LatLng? {
        val coder = Geocoder(context)
        val addresses: List<Address>?
        var point: LatLng? = null
        try {
            // May throw an IOException
            addresses = coder.getFromLocationName(strAddress, 5)
            if (addresses == null || addresses.isEmpty()) {
                return null
            }
            val location: Address = addresses[0]
            point = LatLng(location.latitude, location.longitude)
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return point
    }

    /**
     * Applies the choices returned by the place chooser activities, each of which sends its item
     * as JSON under the "data" extra; results that are not RESULT_OK are ignored. A new city
     * clears district, street and project, and a new district clears street and project. Picking
     * the same id again returns early and keeps the dependent choices. After each choice, the
     * camera moves to the geocoded place when there is a match.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE){
                // An empty result clears the city, and execution then falls through to clear all
                // of its dependent choices as well.
                if (data?.getStringExtra("data").isNullOrEmpty()) {
                    city = null
                    tvThanhPho.text = getText(R.string.title_chon_thanh_pho)
                } else {
                    val newCity = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                    // With the same city id as before nothing changes, so the chosen district,
                    // street and project are kept.
                    if (city != null && city!!.id == newCity.id) {
                        return
                    }

                    city = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                    tvThanhPho.text = city?.name
                    dividerThanhPho.setBackgroundResource(R.color.bottom_home_color)
                    tvThanhPhoError.visibility = View.GONE

                    // The city name is rewritten before it is passed to the geocoder.
                    val lnglat = getLocationFromAddress(this, city?.name?.replace("Hồ Chí Minh", "Sai gon"))
                    Utils.Log("lat lgn: $lnglat")
                    if (lnglat != null) {
                        mMap.addMarker(MarkerOptions().position(lnglat))
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lnglat, 15f))
                        mMap.clear()
                    }
                }

                project = null
                tvDuAn.text = getString(R.string.title_chon_du_an)
                district = null
                tvQuanHuyen.text = getString(R.string.title_chon_quan_huyen)
                street = null
                tvDuongPho.text = getString(R.string.title_chon_duong_pho)

            } else if(requestCode == ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE){
                // The error marking is cleared before the same-id check, so it is cleared even
                // when nothing else changes.
                tvQuanHuyenError.visibility = View.GONE
                dividerQuanHuyen.setBackgroundResource(R.color.bottom_home_color)

                val dist = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                if(district != null && district!!.id == dist.id) {
                    return
                }

                district = dist
                tvQuanHuyen.text = district?.name

                street = null
                project = null
                tvDuAn.text = getString(R.string.title_chon_du_an)
                tvDuongPho.text = getString(R.string.title_chon_duong_pho)

                // The query is built as district then city; for example, district "Quan 1" in city
                // "X" gives "Quan 1, X".
                val lnglat = getLocationFromAddress(this, "${district?.name}, ${city?.name?.replace("Hồ Chí Minh", "Sai gon")}")
                Utils.Log("lat lgn: $lnglat")
                if (lnglat != null) {
                    mMap.addMarker(MarkerOptions().position(lnglat))
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lnglat, 15f))
                    mMap.clear()
                }
            } else if(requestCode == ChonDuongPhoActivity.CHON_DUONG_PHO_REQUEST_CODE){
                // Choosing a street leaves the chosen project unchanged.
                street = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                tvDuongPho.text = street?.name

                // The query lists street, district and city, most specific first.
                val lnglat = getLocationFromAddress(this, "${street?.name}, ${district?.name}, ${city?.name?.replace("Hồ Chí Minh", "Sai gon")}")
                Utils.Log("lat lgn: $lnglat")
                if (lnglat != null) {
                    mMap.addMarker(MarkerOptions().position(lnglat))
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lnglat, 15f))
                    mMap.clear()
                }
            } else if(requestCode == ChonDuAnActivity.CHON_DU_AN_REQUEST_CODE){
                project = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                tvDuAn.text = project?.name

                // Projects are geocoded by their own name only.
                val lnglat = getLocationFromAddress(this,  project?.name?.replace("Hồ Chí Minh", "Sai gon"))
                Utils.Log("lat lgn: $lnglat")
                if (lnglat != null) {
                    mMap.addMarker(MarkerOptions().position(lnglat))
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lnglat, 15f))
                    mMap.clear()
                }
            }
        }
    }

    /**
     * Shows a dropdown list under the anchor and applies the tapped position to the field that the
     * anchor's id stands for. The anchor id is the only link between popup and field, so each
     * caller must pass its matching view. The width is two thirds of the screen. The height is 15
     * px plus one 40dp row per item, capped at ten rows: if 40dp is 80 px, four items give 335 px
     * and fourteen give 815 px.
     */
    private fun selectCategory(datas: List<String>, anchor: View) {
        val mView = LayoutInflater.from(this).inflate(R.layout.popup_project_categories, null)
        val mPopupWindow = PopupWindow(mView, resources.displayMetrics.widthPixels * 2/3,
            15+ ((if(datas.size >10) 10 else datas.size) * Utils.convertDpIntoPx(this, 40)), true)
        mPopupWindow.isTouchable = true
        mPopupWindow.isFocusable = true

        val mRecyclerViewCategory: RecyclerView = mView.findViewById(R.id.mRecyclerViewCategory)

        val customAdapterListener = object : CustomAdapterListener {
            override fun clickItem(pos: Int) {
                when (anchor.id) {
                    viewHuongnha.id -> {
                        // The position indexes lsDirections directly, relying on datas having been
                        // built from it in the same order.
                        huongNha = lsDirections[pos]
                        tvHuongNha.text = datas[pos]

                        mPopupWindow.dismiss()
                    }

                    viewHuongBanCong.id -> {
                        huongBanCong = lsDirections[pos]
                        tvHuongBanCong.text = datas[pos]

                        mPopupWindow.dismiss()
                    }

                    // A position maps to a value through the parallel value array. Changing the
                    // transaction type resets the property type, whose list depends on it.
                    viewLoaiGiaoDich.id -> {
                        loaiGD = resources.getIntArray(R.array.list_giao_dich_value)[pos]
                        tvLoaiGiaoDich.text = datas[pos]

                        mPopupWindow.dismiss()

                        loaiBDS = 0
                        tvLoaiBDS.text = getString(R.string.title_chon_loai_bds)

                        dividerLoaiGiaoDich.setBackgroundResource(R.color.bottom_home_color)
                        tvLoaiGiaoDichError.visibility = View.GONE
                    }

                    viewLoaiBDS.id -> {

                        // The same position stands for a different value depending on whether the
                        // sale list or the rent list was shown.
                        if(loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1]){
                            loaiBDS = resources.getIntArray(R.array.list_giao_dich_ban_value)[pos]
                        } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2]){
                            loaiBDS = resources.getIntArray(R.array.list_giao_dich_cho_thue_value)[pos]
                        }

                        tvLoaiBDS.text = datas[pos]

                        mPopupWindow.dismiss()

                        dividerLoaiBDS.setBackgroundResource(R.color.bottom_home_color)
                        tvLoaiBDSError.visibility = View.GONE
                    }

                    viewLoaiTin.id -> {
                        loaiTin = resources.getIntArray(R.array.list_loai_tin_value)[pos]
                        tvLoaiTin.text = datas[pos]

                        mPopupWindow.dismiss()

                        // Post type 1 shows no notice, while type 2 and every other type each show
                        // their own fee notice.
                        if(loaiTin == 1){
                            tvLoaiTinThongBao.visibility = View.GONE
                        } else {
                            tvLoaiTinThongBao.visibility = View.VISIBLE
                            if(loaiTin == 2){
                                tvLoaiTinThongBao.text = "TIN VIP DƯỚI TIN SIÊU VIP TRONG KẾT QUẢ TÌM KIẾM TƯƠNG ỨNG (5.000Đ/NGÀY)"
                            } else {
                                tvLoaiTinThongBao.text = "TIN SIÊU VIP ĐƯỢC HIỂN THỊ TRÊN ĐẦU TRONG KẾT QUẢ TÌM KIẾM TƯƠNG ỨNG (15.000Đ/NGÀY)"
                            }
                        }
                    }

                    layoutUnit.id -> {
                        tvUnit.text = resources.getStringArray(R.array.list_donvi)[pos]

                        mPopupWindow.dismiss()
                    }
                }
            }
        }

        mRecyclerViewCategory.layoutManager = LinearLayoutManager(this)
        mRecyclerViewCategory.isNestedScrollingEnabled = false
        mRecyclerViewCategory.adapter = ProjectCategoryAdapter(this, datas.toTypedArray(), customAdapterListener)

        mPopupWindow.showAsDropDown(anchor)
    }

    /**
     * Routes every successful reply by URL. Direction lists are cached app-wide and then shown. A
     * post reply either confirms and closes the screen or opens the VIP screen for other post
     * types, and an upload reply passes the returned image string to dangTin. Parse failures are
     * swallowed, except for a post reply that cannot be read, which shows a load error toast.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)

        mSwipeRefreshLayout.isRefreshing = false

        try {
            if(url.endsWith("api/direction-list")){
                val type = CategoryItemListType().type
                val lsData: ArrayList<CategoryItem> = Gson().fromJson(data, type)

                val directionItem = CategoryItem()
                directionItem.value = getString(R.string.title_chon_huong)
                // A placeholder choice goes first, so position 0 in the popup is this placeholder,
                // and a size above 1 means at least one real direction came back.
                MyAppication.instance?.lsDirections?.add(directionItem)
                MyAppication.instance?.lsDirections?.addAll(lsData)
                lsDirections.addAll(MyAppication.instance?.lsDirections!!)

                if(lsDirections.size > 1){
                    if(loaiHuong == 0){
                        val lsSource = lsDirections.map { it.value!! }
                        selectCategory(lsSource, viewHuongnha)
                    } else {
                        val lsSource = lsDirections.map { it.value!! }
                        selectCategory(lsSource, viewHuongBanCong)
                    }
                }

            } else if(url.contains("post-real-estate")){
                // Status 0 means the post was accepted, and raovatId then identifies it.
                val status = JSONObject(data).getInt("status")
                val msg = JSONObject(data).getString("msg")

                if(status == 0){
                    val rvID = JSONObject(data).getInt("raovatId")
                    // Plain posts, matching the first post type value, get a dialog whose buttons
                    // both close the screen. Other types go on to DangTinVIPActivity with the new
                    // id, the title and the type, and this screen closes.
                    if(loaiTin == resources.getIntArray(R.array.list_loai_tin_value)[0]) {
                        val title = getString(R.string.title_thong_bao)
                        val positText = getString(R.string.title_close)
                        val negaText = ""
                        val mDialogFragment = MFDialogFragment.newInstance(title, msg, positText, negaText)

                        mDialogFragment.setESDialogFragmentListener(object: MFDialogFragment.MFDialogFragmentListener{
                            override fun positiveClick() {
                                finish()
                            }

                            override fun negativeClick() {
                                finish()
                            }

                        })
                        mDialogFragment.show(supportFragmentManager, "dialog")
                    } else {
                        // The server's message is shown as a toast, because this screen closes
                        // right after opening the VIP screen.
                        showToast(msg)
                        //open VIP activity
                        val intent = Intent(this, DangTinVIPActivity::class.java)
                        intent.putExtra(DangTinVIPActivity.RAO_VAT_ID_TAG, rvID)
                        intent.putExtra(DangTinVIPActivity.RAO_VAT_NAME_TAG, edTieuDe.text.toString().trim())
                        intent.putExtra(DangTinVIPActivity.RAO_VAT_TYPE_TAG, loaiTin)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val title = getString(R.string.title_thong_bao)
                    val positText = getString(R.string.title_close)
                    val negaText = ""
                    val mDialogFragment = MFDialogFragment.newInstance(title, msg, positText, negaText)

                    mDialogFragment.show(supportFragmentManager, "dialog")
                }

            } else if(url.contains("api/account/upload-images")){
                // Anything thrown here, including a reply without "img" or a failure inside
                // dangTin, shows the upload failure dialog instead of reaching the outer catch.
                try {
                    val img = JSONObject(data).getString("img")
                    dangTin(img)
                } catch (e: Exception){
                    val title = getString(R.string.title_thong_bao)
                    val positText = getString(R.string.title_close)
                    val negaText = ""
                    val mDialogFragment = MFDialogFragment.newInstance(title, "Tải ảnh lên thất bại, vui lòng thử lại", positText, negaText)
                    mDialogFragment.show(supportFragmentManager, "dialog")
                }
            }

        } catch (e: Exception){
            // Only post replies report parse failures; an unreadable direction-list reply leaves
            // the picker closed with no message.
            if(url.contains("post-real-estate")){
                val msg = getString(R.string.title_load_data_error)
                this.showToast(msg)
            }
        }
    }

    /**
     * The spinner shows while a request runs and is hidden again in getResponse or getError.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)

        mSwipeRefreshLayout.isRefreshing = true
    }

    /**
     * Any failed request hides the spinner and shows the same generic load error.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)

        mSwipeRefreshLayout.isRefreshing = false

        val msg = getString(R.string.title_load_data_error)
        this.showToast(msg)
    }

    /**
     * Receives a picked image path from BaseActivity and inserts it just before the trailing
     * placeholder; for example, ["a", ""] plus "b" gives ["a", "b", ""].
     */
    override fun chooseImagePath(path: String) {
        super.chooseImagePath(path)
        lsImages.add(lsImages.size - 1, path)
        mRecyclerViewImages.adapter?.notifyDataSetChanged()
    }
}
