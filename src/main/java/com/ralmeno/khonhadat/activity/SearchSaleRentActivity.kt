/*
 * Builds a search form for sale or rental listings and hands the chosen filters back to the
 * calling screen as string IDs. The launching intent fixes the transaction type and may fix the
 * city. City, district, street and project are picked in child screens and come back through
 * onActivityResult. Area, price and direction are picked from popups built by selectCategory.
 * Those option lists come from the application cache or, when empty, from requests whose answers
 * getResponse parses. Picking a parent value clears the values that depend on it, so the returned
 * IDs stay consistent.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ProjectCategoryAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.CategoryItem
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.network.ApiClient
import kotlin.math.ceil

/**
 * Keeps every chosen filter in mutable fields and returns them as string extras with RESULT_OK
 * when the search button is tapped.
 */
class SearchSaleRentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initUI()
    }

    private fun initUI() {
        // Converts 24dp to pixels, rounding up; at density 2.625 this gives ceil(63.0) = 63 px for
        // the top bar margin.
        val marginTop = ceil(24 * resources.displayMetrics.density).toInt()
        // The cast requires layoutTop's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        findViewById<RelativeLayout>(R.id.layoutTop).apply {
            (layoutParams as LinearLayout.LayoutParams).topMargin = marginTop
        }

        findViewById<RelativeLayout>(R.id.layoutKeyword).visibility = View.GONE

        // The activity must be started with extras holding SALE_RENT_TYPE_TAG, or the !! throws.
        // Index 1 of list_giao_dich_value is treated as sale, and any other value falls through to
        // the rent label and "rent" price type.
        loaiGD = intent.extras!!.getInt(SALE_RENT_TYPE_TAG)
        val priceType: String = if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1]) {
            findViewById<TextView>(R.id.tvLoaiGiaoDich).text = resources.getStringArray(R.array.list_giao_dich_name)[1]
            "sell"
        } else {
            findViewById<TextView>(R.id.tvLoaiGiaoDich).text = resources.getStringArray(R.array.list_giao_dich_name)[2]
            "rent"
        }

        // Prices are fetched at once for this transaction type. firstOpen stops this first answer
        // from opening the price popup in getResponse.
        makeApiRequest(ApiClient.getApiService(this).getPriceList(priceType), true)
        // Seeds the local lists from the application cache; if the cache is empty, the first tap
        // on the matching row starts a request instead.
        lsAreas.addAll(MyAppication.instance!!.lsAreas)
        lsDirections.addAll(MyAppication.instance!!.lsDirections)

        findViewById<ImageView>(R.id.imvClose).setOnClickListener {
            onBackPressed()
        }

        // The property-type options depend on the current transaction type; for any value other
        // than indexes 1 or 2 of list_giao_dich_value the tap does nothing.
        findViewById<LinearLayout>(R.id.layoutLoaiBDS).setOnClickListener {
            if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1]) {
                val datas = resources.getStringArray(R.array.list_giao_dich_ban_name).toList()
                selectCategory(datas, findViewById(R.id.viewLoaiBDS))
            } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2]) {
                val datas = resources.getStringArray(R.array.list_giao_dich_cho_thue_name).toList()
                selectCategory(datas, findViewById(R.id.viewLoaiBDS))
            }
        }

        // cityName is set only from the launching intent and is captured by the click handlers
        // below; onActivityResult never changes it.
        var cityName: String = ""
        // When a city comes with the intent, both id pairs and name pairs are filled from the same
        // extras, and the city row is locked.
        if (intent.extras?.get(TinTheoTinhThanhActivity.CITY_NAME_TAG) != null) {
            cityName = intent.extras!!.getString(TinTheoTinhThanhActivity.CITY_NAME_TAG)!!
            findViewById<TextView>(R.id.tvThanhPho).text = cityName
            city = City()
            city!!.name = cityName
            city!!.name2 = cityName
            city!!.id = intent.extras!!.getInt(TinTheoTinhThanhActivity.CITY_ID_TAG)
            city!!.id2 = intent.extras!!.getInt(TinTheoTinhThanhActivity.CITY_ID_TAG)
        }

        findViewById<LinearLayout>(R.id.layoutLoaiGiaoDich).setOnClickListener {
            // Changing the transaction type is only allowed when the screen was opened with a
            // fixed city.
            if (cityName.isEmpty()) {
                return@setOnClickListener
            }

            val datas = resources.getStringArray(R.array.list_giao_dich_name).toList()
            selectCategory(datas, findViewById(R.id.viewLoaiGiaoDich))
        }

        findViewById<LinearLayout>(R.id.layoutThanhPho).setOnClickListener {
            if (cityName.isNotEmpty()) {
                return@setOnClickListener
            }

            val intent = Intent(this, ChonTinhThanhActivity::class.java)
            startActivityForResult(intent, ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE)
        }

        findViewById<LinearLayout>(R.id.layoutQuanHuyen).setOnClickListener {
            // District choice needs a city id, so the child screen is not opened until a city is
            // set.
            if (city == null) {
                showToast("Vui lòng chọn thành phố")
                return@setOnClickListener
            }

            val intent = Intent(this, ChonQuanHuyenActivity::class.java)
            intent.putExtra(ChonQuanHuyenActivity.THANH_PHO_ID_TAG, city?.id)

            startActivityForResult(intent, ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE)
        }

        // Street and project lists are both scoped by the district id, so both require a district
        // first.
        findViewById<LinearLayout>(R.id.layoutDuongPho).setOnClickListener {
            if (district == null) {
                showToast("Vui lòng chọn quận huyện")
                return@setOnClickListener
            }

            val intent = Intent(this, ChonDuongPhoActivity::class.java)
            intent.putExtra(ChonDuongPhoActivity.QUAN_HUYEN_ID_TAG, district?.id)

            startActivityForResult(intent, ChonDuongPhoActivity.CHON_DUONG_PHO_REQUEST_CODE)
        }

        findViewById<LinearLayout>(R.id.layoutDuAn).setOnClickListener {
            if (district == null) {
                showToast("Vui lòng chọn quận huyện")
                return@setOnClickListener
            }

            val intent = Intent(this, ChonDuAnActivity::class.java)
            intent.putExtra(ChonDuAnActivity.QUAN_HUYEN_ID_TAG, district?.id)

            startActivityForResult(intent, ChonDuAnActivity.CHON_DU_AN_REQUEST_CODE)
        }

        findViewById<LinearLayout>(R.id.layoutDienTich).setOnClickListener {
            // An empty list triggers a request; getResponse then fills the list and opens the
            // popup itself, so the user does not have to tap again.
            if (lsAreas.isEmpty()) {
                makeApiRequest(ApiClient.getApiService(this).getAreaList(), true)
            } else {
                val datas = lsAreas.map { it.value!! }
                selectCategory(datas, findViewById(R.id.viewDienTich))
            }
        }

        findViewById<LinearLayout>(R.id.layoutKhoangGia).setOnClickListener {
            // lsPrices is cleared when the transaction type changes, so this branch refetches
            // prices for the new type. An unmatched type sends an empty price type.
            if (lsPrices.isEmpty()) {
                var priceType = ""
                if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1]) {
                    priceType = "sell"
                } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2]) {
                    priceType = "rent"
                }
                makeApiRequest(ApiClient.getApiService(this).getPriceList(priceType), true)
            } else {
                val datas = lsPrices.map { it.value!! }
                selectCategory(datas, findViewById(R.id.viewKhoangGia))
            }
        }

        findViewById<LinearLayout>(R.id.layoutHuongNha).setOnClickListener {
            if (lsDirections.isEmpty()) {
                makeApiRequest(ApiClient.getApiService(this).getDirectionList(), true)
            } else {
                val datas = lsDirections.map { it.value!! }
                selectCategory(datas, findViewById(R.id.viewHuongnha))
            }
        }

        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            // 0 is the unset value of loaiGD and is the only case that blocks the search.
            if (loaiGD == 0) {
                showToast("Hãy chọn giao dịch")
                return@setOnClickListener
            }

            // Each unset filter is sent as an empty string rather than omitted, so the receiver
            // always finds every key.
            val cityId = city?.id?.toString() ?: ""
            val districtId = district?.id?.toString() ?: ""
            val streetId = street?.id?.toString() ?: ""
            val projectId = project?.id?.toString() ?: ""
            val loaiGDStr = if (loaiGD > 0) loaiGD.toString() else ""
            val loaiBDSStr = if (loaiBDS > 0) loaiBDS.toString() else ""
            val areaId = dienTich?.id?.toString() ?: ""
            val directionId = huongNha?.id?.toString() ?: ""
            val priceId = khoangGia?.id?.toString() ?: ""

            val resultIntent = Intent()
            resultIntent.putExtra(SearchResultActivity.TYPE_ID_TAG, loaiGDStr)
            resultIntent.putExtra(SearchResultActivity.CATE_ID_TAG, loaiBDSStr)
            resultIntent.putExtra(SearchResultActivity.CITY_ID_TAG, cityId)
            resultIntent.putExtra(SearchResultActivity.DISTRICT_ID_TAG, districtId)
            resultIntent.putExtra(SearchResultActivity.STREET_ID_TAG, streetId)
            resultIntent.putExtra(SearchResultActivity.PROJECT_ID_TAG, projectId)
            resultIntent.putExtra(SearchResultActivity.PRICE_ID_TAG, priceId)
            resultIntent.putExtra(SearchResultActivity.AREA_ID_TAG, areaId)
            resultIntent.putExtra(SearchResultActivity.KEYWORD_TAG, findViewById<EditText>(R.id.edSearch).text.toString().trim())
            resultIntent.putExtra(SearchResultActivity.DIRECTION_TAG, directionId)
            // The filters go back to the caller as a result instead of opening a new screen.
            setResult(RESULT_OK, resultIntent)
            finish()

            // Zero animation ids turn off the exit transition.
            overridePendingTransition(0, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            // An empty "data" extra means the city was cleared. Re-picking the same city id
            // returns early and keeps the district, street and project. Any other change resets
            // all three below.
            if (requestCode == ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE) {
                if (data?.getStringExtra("data").isNullOrEmpty()) {
                    city = null
                    findViewById<TextView>(R.id.tvThanhPho).text = getText(R.string.title_chon_thanh_pho)
                } else {
                    val c = Gson().fromJson(data?.getStringExtra("data"), City::class.java)

                    if (city != null && city!!.id == c.id) {
                        return
                    }

                    city = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                    findViewById<TextView>(R.id.tvThanhPho).text = city?.name
                }

                project = null
                findViewById<TextView>(R.id.tvDuAn).text = getString(R.string.title_chon_du_an)

                district = null
                findViewById<TextView>(R.id.tvQuanHuyen).text = getString(R.string.title_chon_quan_huyen)

                street = null
                findViewById<TextView>(R.id.tvDuongPho).text = getString(R.string.title_chon_duong_pho)
            } else if (requestCode == ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE) {
                // Districts are parsed as City objects too. Picking the same district id returns
                // early; a new one clears street and project, which both depend on it.
                val c = Gson().fromJson(data?.getStringExtra("data"), City::class.java)

                if (district != null && district!!.id == c.id) {
                    return
                }

                district = c
                findViewById<TextView>(R.id.tvQuanHuyen).text = district?.name

                street = null
                project = null
                findViewById<TextView>(R.id.tvDuAn).text = getString(R.string.title_chon_du_an)
                findViewById<TextView>(R.id.tvDuongPho).text = getString(R.string.title_chon_duong_pho)
            } else if (requestCode == ChonDuongPhoActivity.CHON_DUONG_PHO_REQUEST_CODE) {
                // Street and project have no dependants, so they are stored without any reset.
                street = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                findViewById<TextView>(R.id.tvDuongPho).text = street?.name
            } else if (requestCode == ChonDuAnActivity.CHON_DU_AN_REQUEST_CODE) {
                project = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                findViewById<TextView>(R.id.tvDuAn).text = project?.name
            }
        }
    }

    /**
     * Chosen area, direction and price; each holds an element of the matching list below, picked
     * by popup position.
     */
    var dienTich: CategoryItem? = null
    var huongNha: CategoryItem? = null
    var khoangGia: CategoryItem? = null

    /**
     * Option lists for the popups. After a load, index 0 is a placeholder item whose label is the
     * row's "choose" title, and server items follow.
     */
    var lsAreas: ArrayList<CategoryItem> = ArrayList()
    var lsDirections: ArrayList<CategoryItem> = ArrayList()
    var lsPrices: ArrayList<CategoryItem> = ArrayList()

    /**
     * Shows datas in a dropdown under view, and routes the tap to the right field by comparing
     * view.id with the known anchor views. Callers must pass datas built from the same list the
     * handler indexes, so that position points to the same item in both.
     */
    private fun selectCategory(datas: List<String>, view: View) {
        val popupView = LayoutInflater.from(this)
                .inflate(R.layout.popup_project_categories, null)
        // At most 10 rows are sized; longer lists scroll inside the popup.
        val rowCount = if (datas.size > 10) {
            10
        } else {
            datas.size
        }
        val width = resources.displayMetrics.widthPixels * 2 / 3
        // 30 / 2 is integer math, giving 15 px. At density 3 with 12 items: 120 px × 10 rows + 15
        // = 1215 px tall, and the width is two thirds of the screen.
        val height = Utils.convertDpIntoPx(this, 40) * rowCount + 30 / 2
        val popupWindow = PopupWindow(popupView, width, height, true)
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true
        val mRecyclerViewCategory = popupView.findViewById<RecyclerView>(R.id.mRecyclerViewCategory)
        mRecyclerViewCategory.layoutManager = LinearLayoutManager(this)
        // Nested scrolling is turned off so the list scrolls on its own inside the popup.
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCategory, false)
        mRecyclerViewCategory.adapter = ProjectCategoryAdapter(this, datas.toTypedArray(), object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                if (view.id == findViewById<View>(R.id.viewHuongnha).id) {
                    huongNha = lsDirections[position]

                    findViewById<TextView>(R.id.tvHuongNha).text = datas[position]
                    popupWindow.dismiss()
                } else if (view.id == findViewById<View>(R.id.viewLoaiGiaoDich).id) {
                    // Re-picking the current transaction type only closes the popup, so the
                    // property type and price are kept.
                    if (resources.getIntArray(R.array.list_giao_dich_value)[position] == loaiGD) {
                        popupWindow.dismiss()
                        return
                    }

                    loaiGD = resources.getIntArray(R.array.list_giao_dich_value)[position]
                    findViewById<TextView>(R.id.tvLoaiGiaoDich).text = datas[position]
                    popupWindow.dismiss()

                    // A new transaction type makes the old property type and price list invalid,
                    // so both are reset. Clearing lsPrices makes the next price tap refetch.
                    loaiBDS = 0
                    findViewById<TextView>(R.id.tvLoaiBDS).text = getString(R.string.title_chon_loai_bds)

                    lsPrices.clear()
                    khoangGia = null
                    findViewById<TextView>(R.id.tvKhoangGia).text = getString(R.string.title_chon_khoang_gia)
                } else if (view.id == findViewById<View>(R.id.viewLoaiBDS).id) {
                    // position indexes the value array that matches the name array shown for the
                    // current transaction type.
                    if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1]) {
                        loaiBDS = resources.getIntArray(R.array.list_giao_dich_ban_value)[position]
                    } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2]) {
                        loaiBDS = resources.getIntArray(R.array.list_giao_dich_cho_thue_value)[position]
                    }

                    findViewById<TextView>(R.id.tvLoaiBDS).text = datas[position]
                    popupWindow.dismiss()
                } else if (view.id == findViewById<View>(R.id.viewDienTich).id) {
                    dienTich = lsAreas[position]
                    findViewById<TextView>(R.id.tvDienTich).text = datas[position]
                    popupWindow.dismiss()
                } else if (view.id == findViewById<View>(R.id.viewKhoangGia).id) {
                    khoangGia = lsPrices[position]
                    findViewById<TextView>(R.id.tvKhoangGia).text = datas[position]
                    popupWindow.dismiss()
                }
            }
        })
        popupWindow.showAsDropDown(view)
    }

    /**
     * Handles replies to the list requests, picking the branch by URL. Parsing happens before any
     * list is cleared, so a bad payload leaves the old lists in place. The error is only logged.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        try {
            if (url.endsWith("api/area-list")) {
                // A TypeToken keeps the List<CategoryItem> element type that Gson needs and that
                // erasure would lose.
                val myType = object : TypeToken<List<CategoryItem>>() {}.type
                val list: List<CategoryItem> = Gson().fromJson(data, myType)

                val empty = CategoryItem()
                empty.value = getString(R.string.title_chon_dien_tich)
                // Areas are appended to the application cache so later screens can reuse them
                // without a request. A second answer replaces the first.
                MyAppication.instance?.lsAreas?.clear()
                MyAppication.instance?.lsAreas?.add(empty)
                MyAppication.instance?.lsAreas?.addAll(list)

                lsAreas.clear()
                // The local list is a copy of the cache, so later cache clears do not empty it.
                lsAreas.addAll(MyAppication.instance?.lsAreas!!)

                // Size 1 means the server sent nothing beyond the placeholder, so no popup is
                // shown.
                if (lsAreas.size > 1) {
                    val datas = lsAreas.map { it.value!! }
                    selectCategory(datas, findViewById(R.id.viewDienTich))
                }
            } else if (url.contains("api/price-list")) {
                val myType = object : TypeToken<List<CategoryItem>>() {}.type
                val list: List<CategoryItem> = Gson().fromJson(data, myType)

                val empty = CategoryItem()
                empty.value = getString(R.string.title_chon_khoang_gia)
                // Prices depend on the transaction type, so they are kept per screen and never
                // cached globally. A second answer replaces the first.
                lsPrices.clear()
                lsPrices.add(empty)
                lsPrices.addAll(list)

                Utils.Log("lsprice: ${lsPrices.size}")

                // Only answers after the first open the popup; the request from initUI fills the
                // list silently. Example: first answer → firstOpen true → no popup, then false.
                if (lsPrices.size > 1 && !firstOpen) {
                    val datas = lsPrices.map { it.value!! }
                    selectCategory(datas, findViewById(R.id.viewKhoangGia))
                }

                firstOpen = false
            } else if (url.endsWith("api/direction-list")) {
                val myType = object : TypeToken<List<CategoryItem>>() {}.type
                val list: List<CategoryItem> = Gson().fromJson(data, myType)

                val empty = CategoryItem()
                empty.value = getString(R.string.title_chon_huong_nha)
                MyAppication.instance?.lsDirections?.clear()
                MyAppication.instance?.lsDirections?.add(empty)
                MyAppication.instance?.lsDirections?.addAll(list)

                lsDirections.clear()
                lsDirections.addAll(MyAppication.instance?.lsDirections!!)

                if (lsDirections.size > 1) {
                    val datas = lsDirections.map { it.value!! }
                    selectCategory(datas, findViewById(R.id.viewHuongnha))
                }
            }
        } catch (e: Exception) {
            Utils.Log("parese eror: ${e.message}")
        }
    }

    /**
     * Transaction and property type values taken from the resource value arrays; 0 means unset.
     */
    var loaiGD: Int = 0
    var loaiBDS: Int = 0
    /**
     * Location selections, all parsed as City; street and project depend on district, and district
     * depends on city.
     */
    var city: City? = null
    var district: City? = null
    var street: City? = null
    var project: City? = null

    /**
     * True until the first price answer has been handled.
     */
    var firstOpen = true

    companion object {
        /**
         * Intent extra key for the transaction type read in initUI.
         */
        val SALE_RENT_TYPE_TAG = "type"
        val SALE_RENT_REQUEST_CODE = 12412
    }
}
