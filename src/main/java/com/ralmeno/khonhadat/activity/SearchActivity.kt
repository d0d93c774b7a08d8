/*
 * Builds a listing search form and passes the chosen filters to SearchResultActivity as string
 * extras. Location picks go through chooser activities started for a result. onActivityResult
 * turns the returned JSON into City objects and clears whichever lower-level picks depend on the
 * one that changed. The other filters open a PopupWindow list built by selectCategory; area, price
 * and direction options are requested through makeApiRequest while their local list is empty, and
 * getResponse then fills the list and opens the popup itself. Picks have an order: loaiGD must be
 * set before loaiBDS or prices can be chosen, and city before district, which must come before
 * street and project.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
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
import kotlinx.android.synthetic.main.activity_search.*
import kotlin.math.ceil

class SearchActivity : BaseActivity() {

    /**
     * Picks returned by the chooser activities; null means nothing chosen, which becomes an empty
     * extra on search and blocks the choosers that need it.
     */
    var city: City? = null
    var project: City? = null
    var district: City? = null
    var street: City? = null
    /**
     * Values taken from list_giao_dich_value (loaiGD) or from the matching sub-array (loaiBDS); 0
     * means nothing picked, which is what the click guards test.
     */
    var loaiBDS: Int = 0
    var loaiGD: Int = 0
    /**
     * Items taken from the option lists at the clicked popup position.
     */
    var khoangGia: CategoryItem? = null
    var huongNha: CategoryItem? = null
    var dienTich: CategoryItem? = null

    /**
     * Option lists whose index 0 is the placeholder added in getResponse, so a popup position maps
     * directly to an item here.
     */
    var lsAreas = ArrayList<CategoryItem>()
    var lsDirections = ArrayList<CategoryItem>()
    var lsPrices = ArrayList<CategoryItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        initUI()
    }

    private fun initUI() {
        // 24dp rounded up to whole pixels, e.g. density 2.75 gives ceil(66.0) = 66; the cast
        // requires layoutTop to sit inside a LinearLayout.
        val marginTop = ceil(24 * resources?.displayMetrics?.density!!).toInt()
        val layoutTop = findViewById<RelativeLayout>(R.id.layoutTop)
        val layoutParams = layoutTop.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = marginTop

        // Areas and directions are seeded from the application instance so a later visit needs no
        // request; prices are not, because they depend on loaiGD.
        lsAreas.addAll(MyAppication.instance?.lsAreas!!)
        lsDirections.addAll(MyAppication.instance?.lsDirections!!)

        imvClose.setOnClickListener {
            onBackPressed()
        }

        layoutLoaiGiaoDich.setOnClickListener {
            var lsNames = resources.getStringArray(R.array.list_giao_dich_name).toList()
            selectCategory(lsNames, viewLoaiGiaoDich)
        }

        layoutLoaiBDS.setOnClickListener {
            // The names shown depend on which entry of list_giao_dich_value loaiGD equals, index 1
            // or index 2; any other value opens no popup.
            if (loaiGD == 0) {
                showToast("Vui lòng chọn loại giao dịch")
                return@setOnClickListener
            }
            if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1]) {
                var lsNames = resources.getStringArray(R.array.list_giao_dich_ban_name).toList()
                selectCategory(lsNames, viewLoaiBDS)
            } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2]) {
                var lsNames = resources.getStringArray(R.array.list_giao_dich_cho_thue_name).toList()
                selectCategory(lsNames, viewLoaiBDS)
            }
        }

        layoutThanhPho.setOnClickListener {
            val intent = Intent(this, ChonTinhThanhActivity::class.java)
            startActivityForResult(intent, ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE)
        }

        layoutQuanHuyen.setOnClickListener {
            // Districts are requested for the chosen city id, so a city must exist first.
            if (city == null) {
                showToast("Vui lòng chọn thành phố")
            } else {
                val intent = Intent(this, ChonQuanHuyenActivity::class.java)
                intent.putExtra(ChonQuanHuyenActivity.THANH_PHO_ID_TAG, city?.id)
                startActivityForResult(intent, ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE)
            }
        }

        layoutDuongPho.setOnClickListener {
            // Both streets and projects are looked up by district id, so both need a district.
            if (district == null) {
                showToast("Vui lòng chọn quận huyện")
            } else {
                val intent = Intent(this, ChonDuongPhoActivity::class.java)
                intent.putExtra(ChonDuongPhoActivity.QUAN_HUYEN_ID_TAG, district?.id)
                startActivityForResult(intent, ChonDuongPhoActivity.CHON_DUONG_PHO_REQUEST_CODE)
            }
        }

        layoutDuAn.setOnClickListener {
            if (district == null) {
                showToast("Vui lòng chọn quận huyện")
            } else {
                val intent = Intent(this, ChonDuAnActivity::class.java)
                intent.putExtra(ChonDuAnActivity.QUAN_HUYEN_ID_TAG, district?.id)
                startActivityForResult(intent, ChonDuAnActivity.CHON_DU_AN_REQUEST_CODE)
            }
        }

        layoutDienTich.setOnClickListener {
            // An empty list means nothing has been fetched yet; the popup then opens from
            // getResponse once the response arrives.
            if (lsAreas.isEmpty()) {
                makeApiRequest(ApiClient.getApiService(this).getAreaList(), true)
            } else {
                var lsNames: List<String> = lsAreas.map { it.value!! }
                selectCategory(lsNames, viewDienTich)
            }
        }

        layoutKhoangGia.setOnClickListener {
            if (loaiGD == 0) {
                showToast("Vui lòng chọn loại giao dịch")
                return@setOnClickListener
            }
            if (lsPrices.isEmpty()) {
                // price_type follows the position of loaiGD in list_giao_dich_value: index 1 sends
                // "1", index 2 sends "2", any other value sends an empty string.
                var price_type = ""
                if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1]) {
                    price_type = "1"
                } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2]) {
                    price_type = "2"
                }
                makeApiRequest(ApiClient.getApiService(this).getPriceList(price_type), true)
            } else {
                // lsPrices is emptied whenever loaiGD changes, so this branch only reuses prices
                // fetched for the current loaiGD.
                var lsNames: List<String> = lsPrices.map { it.value!! }
                selectCategory(lsNames, viewKhoangGia)
            }
        }

        layoutHuongNha.setOnClickListener {
            if (lsDirections.isEmpty()) {
                makeApiRequest(ApiClient.getApiService(this).getDirectionList(), true)
            } else {
                var lsNames: List<String> = lsDirections.map { it.value!! }
                selectCategory(lsNames, viewHuongnha)
            }
        }

        tvSearch.setOnClickListener {
            if (loaiGD == 0) {
                showToast("Hãy chọn giao dịch")
                return@setOnClickListener
            }
            // Every filter starts as an empty string, so an unset pick still produces an extra
            // with no id.
            var city_id = ""
            var district_id = ""
            var street_id = ""
            var project_id = ""
            var type_id = ""
            var cate_type = ""
            var area_id = ""
            var price_id = ""
            var direction_id = ""
            city?.id?.let {
                city_id = it.toString()
            }
            district?.id?.let {
                district_id = it.toString()
            }
            street?.id?.let {
                street_id = it.toString()
            }
            project?.id?.let {
                project_id = it.toString()
            }
            if (loaiGD > 0) {
                type_id = loaiGD.toString()
            }
            if (loaiBDS > 0) {
                cate_type = loaiBDS.toString()
            }
            dienTich?.id?.let {
                area_id = it.toString()
            }
            huongNha?.id?.let {
                direction_id = it.toString()
            }
            khoangGia?.id?.let {
                price_id = it.toString()
            }
            val intent = Intent(this, SearchResultActivity::class.java)
            intent.putExtra(SearchResultActivity.TYPE_ID_TAG, type_id)
            intent.putExtra(SearchResultActivity.CATE_ID_TAG, cate_type)
            intent.putExtra(SearchResultActivity.CITY_ID_TAG, city_id)
            intent.putExtra(SearchResultActivity.DISTRICT_ID_TAG, district_id)
            intent.putExtra(SearchResultActivity.STREET_ID_TAG, street_id)
            intent.putExtra(SearchResultActivity.PROJECT_ID_TAG, project_id)
            intent.putExtra(SearchResultActivity.PRICE_ID_TAG, price_id)
            intent.putExtra(SearchResultActivity.AREA_ID_TAG, area_id)
            // The keyword is trimmed, so input made only of spaces is sent as an empty string.
            intent.putExtra(SearchResultActivity.KEYWORD_TAG, edSearch.text.toString().trim())
            intent.putExtra(SearchResultActivity.DIRECTION_TAG, direction_id)
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE) {
                // Missing or empty data sets city back to none; the dependent picks below are
                // still cleared in that case.
                if (data?.getStringExtra("data").isNullOrEmpty()) {
                    city = null
                    tvThanhPho.text = getText(R.string.title_chon_thanh_pho)
                } else {
                    val newCity = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                    // Choosing the same city id again returns before the resets, so the district,
                    // street and project picks are kept.
                    if (city != null && city?.id == newCity.id) {
                        return
                    }
                    city = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                    tvThanhPho.text = city?.name
                }
                // A new or cleared city makes the old district, street and project meaningless, so
                // they are reset along with their labels.
                project = null
                tvDuAn.text = getString(R.string.title_chon_du_an)
                district = null
                tvQuanHuyen.text = getString(R.string.title_chon_quan_huyen)
                street = null
                tvDuongPho.text = getString(R.string.title_chon_duong_pho)
            } else if (requestCode == ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE) {
                val newDistrict = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                // Same district id keeps the current street and project; a different one clears
                // both, since they were chosen under the old district.
                if (district != null && district?.id == newDistrict.id) {
                    return
                }
                district = newDistrict
                tvQuanHuyen.text = district?.name
                street = null
                project = null
                tvDuAn.text = getString(R.string.title_chon_du_an)
                tvDuongPho.text = getString(R.string.title_chon_duong_pho)
            } else if (requestCode == ChonDuongPhoActivity.CHON_DUONG_PHO_REQUEST_CODE) {
                // Street and project have no dependent picks, so the result simply replaces the
                // old value.
                street = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                tvDuongPho.text = street?.name
            } else if (requestCode == ChonDuAnActivity.CHON_DU_AN_REQUEST_CODE) {
                project = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                tvDuAn.text = project?.name
            }
        }
    }

    private fun selectCategory(datas: List<String>, anchorView: View) {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_project_categories, null)
        // Height is capped at ten rows of Utils.convertDpIntoPx(this, 40) plus 15; if that call
        // returns 80, a 12-item list gives 10 * 80 + 15 = 815 px. Longer lists scroll inside the
        // RecyclerView.
        val totalItem = if (datas.size > 10) 10 else datas.size
        // Width is two thirds of the screen, e.g. 1080 px wide gives 720.
        var w = resources.displayMetrics.widthPixels * 2 / 3
        var h = Utils.convertDpIntoPx(this, 40) * totalItem + 15
        val popupWindow = PopupWindow(view, w, h, true)
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true

        val mRecyclerViewCategory = view.findViewById<RecyclerView>(R.id.mRecyclerViewCategory)
        mRecyclerViewCategory.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCategory, false)
        mRecyclerViewCategory.adapter = ProjectCategoryAdapter(this, datas.toTypedArray(), object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // The branch is picked by the anchor view that opened the popup; position indexes
                // both datas and the list datas was mapped from, which keeps them aligned.
                if (anchorView.id == viewHuongnha.id) {
                    huongNha = lsDirections[position]
                    tvHuongNha.text = datas[position]
                    popupWindow.dismiss()
                } else if (anchorView.id == viewLoaiGiaoDich.id) {
                    // Choosing the current value again only closes the popup. A new value clears
                    // loaiBDS and the price pick and empties lsPrices, so the next price click
                    // fetches with the new price_type.
                    if (resources.getIntArray(R.array.list_giao_dich_value)[position] == loaiGD) {
                        popupWindow.dismiss()
                        return
                    }
                    loaiGD = resources.getIntArray(R.array.list_giao_dich_value)[position]
                    tvLoaiGiaoDich.text = datas[position]
                    popupWindow.dismiss()
                    loaiBDS = 0
                    tvLoaiBDS.text = getString(R.string.title_chon_loai_bds)
                    lsPrices.clear()
                    khoangGia = null
                    tvKhoangGia.text = getString(R.string.title_chon_khoang_gia)
                } else if (anchorView.id == viewLoaiBDS.id) {
                    // Position maps into the value sub-array that matches the names opened for
                    // this loaiGD, so each names array and its values array must share order.
                    if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[1]) {
                        loaiBDS = resources.getIntArray(R.array.list_giao_dich_ban_value)[position]
                    } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_value)[2]) {
                        loaiBDS = resources.getIntArray(R.array.list_giao_dich_cho_thue_value)[position]
                    }
                    tvLoaiBDS.text = datas[position]
                    popupWindow.dismiss()
                } else if (anchorView.id == viewDienTich.id) {
                    dienTich = lsAreas[position]
                    tvDienTich.text = datas[position]
                    popupWindow.dismiss()
                } else if (anchorView.id == viewKhoangGia.id) {
                    khoangGia = lsPrices[position]
                    tvKhoangGia.text = datas[position]
                    popupWindow.dismiss()
                }
            }
        })
        popupWindow.showAsDropDown(anchorView)
    }

    /**
     * Responses are routed by URL, by suffix for areas and directions and by substring for prices.
     * Each branch parses a JSON array into CategoryItem objects, puts a placeholder item first,
     * and opens the popup only when more than the placeholder is present.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        try {
            // Each list starts with a placeholder entry meaning "nothing selected"
            if (url.endsWith("api/area-list")) {
                val listType = object : TypeToken<List<CategoryItem>>() { }.type
                val areaList = Gson().fromJson<List<CategoryItem>>(data, listType)
                val areaItem = CategoryItem()
                areaItem.value = getString(R.string.title_chon_dien_tich)
                // Areas are appended to the application's shared list and then copied into the
                // local list, so later visits reuse them through initUI.
                MyAppication.instance?.lsAreas?.add(areaItem)
                MyAppication.instance?.lsAreas?.addAll(areaList)
                lsAreas.addAll(MyAppication.instance?.lsAreas!!)

                if (lsAreas.size > 1) {
                    var lsNames: List<String> = lsAreas.map { it.value!! }
                    selectCategory(lsNames, viewDienTich)
                }
            } else if (url.contains("api/price-list")) {
                val listType = object : TypeToken<List<CategoryItem>>() { }.type
                val priceList = Gson().fromJson<List<CategoryItem>>(data, listType)
                val priceItem = CategoryItem()
                priceItem.value = getString(R.string.title_chon_khoang_gia)
                // Prices are kept only in this activity, because each fetch depends on the current
                // loaiGD.
                lsPrices.add(priceItem)
                lsPrices.addAll(priceList)
                Utils.Log("lsprice: " + lsPrices.size)

                if (lsPrices.size > 1) {
                    var lsNames: List<String> = lsPrices.map { it.value!! }
                    selectCategory(lsNames, viewKhoangGia)
                }
            } else if (url.endsWith("api/direction-list")) {
                val listType = object : TypeToken<List<CategoryItem>>() { }.type
                val directionList = Gson().fromJson<List<CategoryItem>>(data, listType)
                val directionItem = CategoryItem()
                directionItem.value = getString(R.string.title_chon_huong_nha)
                // The shared direction list is cleared first, so it ends up holding one
                // placeholder plus the latest response.
                MyAppication.instance?.lsDirections?.clear()
                MyAppication.instance?.lsDirections?.add(directionItem)
                MyAppication.instance?.lsDirections?.addAll(directionList)
                lsDirections.addAll(MyAppication.instance?.lsDirections!!)

                if (lsDirections.size > 1) {
                    var lsNames: List<String> = lsDirections.map { it.value!! }
                    selectCategory(lsNames, viewHuongnha)
                }
            }
        } catch (e: Exception) {
            // Parse failures are only logged, so no popup opens and the list stays as it was
            // before the exception.
            Utils.Log("parese eror: " + e.message)
        }
    }
}
