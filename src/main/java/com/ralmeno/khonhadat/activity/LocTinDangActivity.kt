/*
 * Builds a filter screen for listings. Three tappable rows each open a popup list of names, and
 * tapping an item stores the matching code in status, loaiGD or loaiBDS and shows the chosen name.
 * The property-type list depends on the chosen transaction type, so picking a new transaction type
 * resets loaiBDS. tvSearch puts the three codes and the trimmed keyword into a result Intent under
 * the companion tags and finishes with RESULT_OK.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ProjectCategoryAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener

import kotlinx.android.synthetic.main.activity_loc_tin_dang.*

class LocTinDangActivity : BaseActivity() {

    companion object {
        val FILTER_CODE = 121
        /**
         * Keys of the result Intent extras written by the tvSearch handler; every value it writes
         * is a String.
         */
        val LOAI_TIN_TAG = "loaitin"
        val LOAI_GIAO_DICH_TAG = "type"
        val LOAI_BDS_TAG = "bds"
        val KEYWORD_TAG = "keyword"
    }

    // Holds the chosen listing-status code; initUI replaces this default with the first entry of
    // list_loai_tin_status_value.
    var status: String = "all"
    // Starts at zero, which tvSearch sends as an empty string, as it does any value below one.
    var loaiGD: Int = 0
    var loaiBDS: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loc_tin_dang)

        initUI()
    }

    private fun initUI() {
        // Top margin of 24 dp rounded up to whole pixels, e.g. a density of 2.625 gives 63.0, so
        // 63 px.
        val statusBarHeight =
            Math.ceil((24 * this.resources?.displayMetrics?.density!!).toDouble()).toInt()

        val lp = layoutTop.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = statusBarHeight

        imvClose.setOnClickListener {
            onBackPressed()
        }

        status = resources.getStringArray(R.array.list_loai_tin_status_value)[0]

        layoutLoaiTin.setOnClickListener {
            val typeList = resources.getStringArray(R.array.list_loai_tin_status_name).toList()
            selectCategory(typeList, viewLoaiTin)
        }

        layoutLoaiGiaoDich.setOnClickListener {
            val typeList = resources.getStringArray(R.array.list_giao_dich_warehouse_name).toList()
            selectCategory(typeList, viewLoaiGiaoDich)
        }

        layoutLoaiBDS.setOnClickListener {
            // The property-type list is offered only when loaiGD equals the second or third
            // transaction value; with any other loaiGD the tap does nothing.
            if (loaiGD == resources.getIntArray(R.array.list_giao_dich_warehouse_value)[1]) {
                val typeList =
                    resources.getStringArray(R.array.list_giao_dich_warehouse_ban_name).toList()
                selectCategory(typeList, viewLoaiBDS)
            } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_warehouse_value)[2]) {
                val typeList =
                    resources.getStringArray(R.array.list_giao_dich_warehouse_cho_thue_name).toList()
                selectCategory(typeList, viewLoaiBDS)
            }
        }

        tvSearch.setOnClickListener {
            val intent = Intent()
            intent.putExtra(LOAI_TIN_TAG, status)
            // Codes of zero or below go out as an empty string, others as decimal text, e.g.
            // loaiGD 3 becomes "3".
            if (loaiGD <= 0) {
                intent.putExtra(LOAI_GIAO_DICH_TAG, "")
            } else {
                intent.putExtra(LOAI_GIAO_DICH_TAG, "$loaiGD")
            }
            if (loaiBDS <= 0) {
                intent.putExtra(LOAI_BDS_TAG, "")
            } else {
                intent.putExtra(LOAI_BDS_TAG, "$loaiBDS")
            }
            intent.putExtra(KEYWORD_TAG, edSearch.text.toString().trim())

            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun selectCategory(datas: List<String>, view: View) {
        //Init view of selectCategory
        val popupView = LayoutInflater.from(this).inflate(R.layout.popup_project_categories, null)

        // The popup height counts at most 15 rows, so a list of 20 names gets the height of 15
        // rows plus 15.
        val adapterSize = if (datas.size > 15) 15 else datas.size

        //Init popupWindow
        val width = 2 * (resources.displayMetrics.widthPixels) / 3
        val height = Utils.convertDpIntoPx(this, 40) * adapterSize + 15

        val popupWindow = PopupWindow(popupView,width,height,true)
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true

        //Init view
        val mRecyclerViewCategory: RecyclerView = popupView.findViewById(R.id.mRecyclerViewCategory)
        mRecyclerViewCategory.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCategory, false)

        //Init event
        val categoryAdapter = ProjectCategoryAdapter(this, datas.toTypedArray(),
            object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                    // The anchor view's id tells which row opened the popup. The position indexes
                    // both the shown names and a values array, so each names array must keep the
                    // same order as its values array.
                    if (view.id == viewLoaiTin.id) {
                        tvLoaiTin.text = datas[position]
                        status = resources.getStringArray(R.array.list_loai_tin_status_value)[position]
                        popupWindow.dismiss()
                    } else if (view.id == viewLoaiGiaoDich.id) {
                        loaiGD = resources.getIntArray(R.array.list_giao_dich_warehouse_value)[position]
                        tvLoaiGiaoDich.text = datas[position]
                        // A property type belongs to one transaction type, so a new one clears it.
                        loaiBDS = 0
                        tvLoaiBDS.text = getString(R.string.title_chon_loai_bds)
                        popupWindow.dismiss()
                    } else if (view.id == viewLoaiBDS.id) {
                        // Repeats the loaiGD test from the layoutLoaiBDS handler, so the code
                        // comes from the values array that pairs with the names list that was
                        // shown.
                        if (loaiGD == resources.getIntArray(R.array.list_giao_dich_warehouse_value)[1]) {
                            loaiBDS =
                                resources.getIntArray(R.array.list_giao_dich_warehouse_ban_value)[position]
                        } else if (loaiGD == resources.getIntArray(R.array.list_giao_dich_warehouse_value)[2]) {
                            loaiBDS =
                                resources.getIntArray(R.array.list_giao_dich_warehouse_cho_thue_value)[position]
                        }
                        tvLoaiBDS.text = datas[position]
                        popupWindow.dismiss()
                    }
                }
            })
        mRecyclerViewCategory.adapter = categoryAdapter

        // Anchors the popup below the tapped row.
        popupWindow.showAsDropDown(view)
    }
}
