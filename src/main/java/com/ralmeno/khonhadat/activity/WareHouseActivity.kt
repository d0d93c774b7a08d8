/*
 * Filter screen where the user picks a transaction type, a property type, a status, a city, a
 * district and a keyword, then hands them back as string extras in a RESULT_OK intent and
 * finishes. Popup lists built by selectCategory write the chosen codes into the activity fields.
 * City and district come back from picker activities through onActivityResult as JSON parsed with
 * Gson. The property type can only be chosen after a transaction type, and the district only after
 * a city. Any value left unset is sent as an empty string.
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
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ProjectCategoryAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.City
import kotlinx.android.synthetic.main.activity_warehouse.*

class WareHouseActivity : BaseActivity() {

    // Zero means no transaction type is chosen yet; the search handler sends an empty string
    // unless the value is greater than zero, and loaiBDS follows the same rule.
    var loaiGD: Int = 0
    var loaiBDS: Int = 0
    // Stays empty until a status is picked, and is sent exactly as stored.
    var trangThai: String = ""
    var city: City? = null
    var district: City? = null
    var lsDistricts = ArrayList<City>()

    companion object {
        val FILTER_CODE = 121
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warehouse)
        initUI()
    }

    private fun initUI() {
        //top margin of 24dp for the top bar
        val scale = resources.displayMetrics.density
        // Converts 24dp to pixels, rounding up; for example, a density of 2.625 gives 63 px.
        val top = Math.ceil((24 * scale).toDouble()).toInt()
        // The cast assumes the parent of layoutTop is a LinearLayout; any other parent type would
        // throw a ClassCastException here.
        val layoutTop = findViewById<RelativeLayout>(R.id.layoutTop)
        (layoutTop.layoutParams as LinearLayout.LayoutParams).topMargin = top

        imvClose.setOnClickListener { v: View? -> onBackPressed() }
        findViewById<View>(R.id.layoutLoaiGiaoDich).setOnClickListener {
            selectCategory(resources.getStringArray(R.array.list_giao_dich_warehouse_name).toList(), viewLoaiGiaoDich)
        }

        findViewById<View>(R.id.layoutLoaiBDS).setOnClickListener {
            // Items 1 and 2 of the transaction value array choose between the sale list and the
            // rental list; any other nonzero loaiGD opens no popup.
            if (loaiGD == 0) {
                showToast("Vui lòng chọn loại giao dịch")
            } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_warehouse_value)[1]) {
                selectCategory(
                    resources.getStringArray(R.array.list_giao_dich_warehouse_ban_name).toList(),
                    viewLoaiBDS
                )
            } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_warehouse_value)[2]) {
                selectCategory(
                    resources.getStringArray(R.array.list_giao_dich_warehouse_cho_thue_name).toList(),
                    viewLoaiBDS
                )
            }
        }

        //filter
        findViewById<View>(R.id.layoutThanhPho).setOnClickListener {
            val intent = Intent(this, ChonTinhThanhActivity::class.java)
            startActivityForResult(intent, ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE)
        }

        findViewById<View>(R.id.layoutQuanHuyen).setOnClickListener {
            // The district picker needs the chosen city's id, so it cannot open until a city
            // exists.
            if (city == null) showToast("Vui lòng chọn thành phố") else {
                val intent = Intent(this, ChonQuanHuyenActivity::class.java)
                intent.putExtra(ChonQuanHuyenActivity.THANH_PHO_ID_TAG, city?.id)
                startActivityForResult(intent, ChonQuanHuyenActivity.CHON_QUAN_HUYEN_REQUEST_CODE)
            }
        }

        findViewById<View>(R.id.layoutTrangThai).setOnClickListener {
            selectCategory(
                resources.getStringArray(R.array.list_trang_thai_name).toList(),
                viewTrangThai
            )
        }

        findViewById<View>(R.id.tvSearch).setOnClickListener {
            // Missing ids become empty strings, so the result screen always receives all six
            // extras.
            val cityId = if (city != null && city!!.id != null) city!!.id.toString() else ""
            val districtId = if (district != null && district!!.id != null) district!!.id.toString() else ""
            val typeId = if (loaiGD > 0) loaiGD.toString() else ""
            val cateId = if (loaiBDS > 0) loaiBDS.toString() else ""

            val intent = Intent()
            intent.putExtra(WareHouseResultActivity.TYPE_ID_TAG, typeId)
            intent.putExtra(WareHouseResultActivity.CATE_ID_TAG, cateId)
            intent.putExtra(WareHouseResultActivity.CITY_ID_TAG, cityId)
            intent.putExtra(WareHouseResultActivity.DISTRICT_ID_TAG, districtId)
            intent.putExtra(WareHouseResultActivity.TRANG_THAI_TAG, trangThai)
            // The keyword is trimmed, so input made only of spaces is sent as an empty string.
            intent.putExtra(WareHouseResultActivity.KEYWORD_TAG, edSearch.text.toString().trim())
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing or empty "data" extra resets the city to none and restores the placeholder
        // label.
        if (requestCode == ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data?.getStringExtra("data").isNullOrEmpty()) {
                city = null
                tvThanhPho.text = getText(R.string.title_chon_thanh_pho)
            } else {
                val tempCity = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                // Picking the same city again returns early, so the chosen district is kept.
                if (city != null && city!!.id == tempCity.id) return
                city = Gson().fromJson(data?.getStringExtra("data"), City::class.java)
                tvThanhPho.text = city!!.name
            }
            // Any new or cleared city invalidates the district, so both the district and its label
            // are reset.
            lsDistricts.clear()
            district = null
            tvQuanHuyen.text = getString(R.string.title_chon_quan_huyen)
        } else {
            // This branch runs for every other request code or result, including a cancelled city
            // pick; Gson returns null for a null string, so the ?: return stops when no data came
            // back.
            val tempDistrict = Gson().fromJson(data?.getStringExtra("data"), City::class.java) ?: return
            if (district != null && district!!.id == tempDistrict.id) return
            district = tempDistrict
            tvQuanHuyen.text = district!!.name
        }
    }

    private fun selectCategory(datas: List<String>, view: View) {
        val mContext = this
        val layout_popup_category =
            LayoutInflater.from(mContext).inflate(R.layout.popup_project_categories, null)

        val size = datas.size
        // The list is capped at 10 visible rows; for example, 12 items give a height of 10 × 40dp
        // in pixels plus 15 px.
        val numberItem: Int = if (size > 10) 10 else size
        // The popup width is two thirds of the screen width in pixels.
        val width = resources.displayMetrics.widthPixels * 2 / 3
        val height = numberItem * Utils.convertDpIntoPx(mContext, 40) + 15

        val popupWindow = PopupWindow(layout_popup_category, width, height, true)
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true

        layout_popup_category.findViewById<RecyclerView>(R.id.mRecyclerViewCategory).apply {
            this.layoutManager = LinearLayoutManager(mContext)
            ViewCompat.setNestedScrollingEnabled(this, false)
            adapter = ProjectCategoryAdapter(mContext,
                datas.toTypedArray(),
                object : CustomAdapterListener {
                    override fun clickItem(position: Int) {

                        // The anchor view decides which field the tapped row sets, so each anchor
                        // needs its own id.
                        when (view.id) {
                            viewLoaiGiaoDich.id -> {
                                //loại giao dịch
                                loaiGD =
                                    resources.getIntArray(R.array.list_giao_dich_warehouse_value)[position]
                                tvLoaiGiaoDich.text = datas[position]
                                popupWindow.dismiss()
                            }
                            viewLoaiBDS.id -> {
                                //loại bất động sản
                                if (loaiGD == resources.getIntArray(R.array.list_giao_dich_warehouse_value)[1]) {
                                    //selectbds
                                    loaiBDS =
                                        resources.getIntArray(R.array.list_giao_dich_warehouse_ban_value)[position]
                                } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_warehouse_value)[2]) {
                                    loaiBDS =
                                        resources.getIntArray(R.array.list_giao_dich_warehouse_cho_thue_value)[position]
                                }

                                tvLoaiBDS.text = datas[position]
                                popupWindow.dismiss()
                            }
                            viewTrangThai.id -> {
                                //trangThai
                                trangThai =
                                    resources.getStringArray(R.array.list_trang_thai_value)[position]
                                tvTrangThai.text = datas[position]
                                popupWindow.dismiss()
                            }
                        }
                    }
                })
        }

        // The popup opens directly below the view that was tapped.
        popupWindow.showAsDropDown(view)
    }
}
