/*
 * Runs a form screen where the user picks a bank from a popup list, fills in two text fields and
 * an amount, then checks the input. The chosen bank is kept in `bank` and read back by
 * `checkInput`. The swipe-refresh layout cannot be pulled and only shows loading while a request
 * started through the base activity is running.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.BankAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.MoneyTextWatcher
import com.ralmeno.khonhadat.model.CategoryItem2
import kotlinx.android.synthetic.main.activity_rut_tien_detail.*

class RutTienDetailActivity: BaseActivity() {

    // Null until a popup item is clicked, and the bank check in `checkInput` fails while it stays
    // null.
    var bank : CategoryItem2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rut_tien_detail)

        initUI()
    }

    private fun initUI() {
        // Pull-to-refresh is turned off so the layout only shows the request spinner.
        mSwipeRefreshLayout.isEnabled = false

        edSoTien.addTextChangedListener(MoneyTextWatcher(edSoTien))

        imvBack.setOnClickListener {
            onBackPressed()
        }

        tvHoanThanh.setOnClickListener {
            checkInput()
        }

        findViewById<TextView>(R.id.tvNganHang).setOnClickListener {
            // The popup lists each bank's display value, in the same order as `lsBanks`.
            selectCategory(MyAppication.instance?.lsBanks!!.map { it.value!! }, it)
        }
    }

    private fun selectCategory(datas: List<String>, view: View) {
        val popupView = LayoutInflater.from(this)
            .inflate(R.layout.popup_project_categories, null)
        // The popup height is 50 dp per row plus 15 px. For example, 3 banks at 3x density give 3
        // * 150 + 15 = 465 px.
        val height = datas.size * Utils.convertDpIntoPx(this@RutTienDetailActivity, 50) + 15
        val width = resources.displayMetrics.widthPixels * 2 / 3
        //Use the height and width to create the PopupWindow
        val popupwindow = PopupWindow(popupView, width, height, true)
        popupwindow.isTouchable = true
        popupwindow.isFocusable = true

        //Link the recyclerview to the popup window
        val mViewCategory: RecyclerView =
            popupView.findViewById(R.id.mRecyclerViewCategory)
        mViewCategory.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mViewCategory, false)

        mViewCategory.adapter = BankAdapter(this@RutTienDetailActivity, datas.toTypedArray(), object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // The clicked position indexes straight back into `lsBanks`, which works only
                // because `datas` was mapped from that list in the same order.
                bank = MyAppication.instance?.lsBanks?.get(position)
                findViewById<TextView>(R.id.tvNganHang).text = bank?.value
                findViewById<TextView>(R.id.tvNganHangError).visibility = View.GONE

                popupwindow.dismiss()
            }
        })

        popupwindow.showAsDropDown(view)
    }

    // Every field is checked without stopping at the first failure, so all errors show at once.
    // The method returns true only when every check passes.
    fun checkInput(): Boolean {
        var isInputOK = true

        if (bank == null) {
            findViewById<TextView>(R.id.tvNganHangError).visibility = View.VISIBLE
            isInputOK = false
        } else {
            findViewById<TextView>(R.id.tvNganHangError).visibility = View.GONE
        }

        if (edChiNhanh.text.trim().isEmpty()) {
            edChiNhanh.error = "Bạn chưa nhập chi nhánh ngân hàng"
            isInputOK = false
        } else {
            edChiNhanh.error = null
        }

        if (edTenTaiKhoan.text.trim().isEmpty()) {
            edTenTaiKhoan.error = "Bạn chưa nhập chủ tài khoản"
            isInputOK = false
        } else {
            edTenTaiKhoan.error = null
        }

        if (edSoTien.text.trim().isEmpty()) {
            edSoTien.error = "Số tiền rút 50 nghìn đến 10 triệu"
            isInputOK = false
        } else {
            // The formatter turns the grouped amount text into a number for the range test.
            val price = Utils.getPriceFormatter().parse(edSoTien.text.toString().trim()).toLong()
            // Both bounds are inclusive: 50000 and 10000000 pass, while 49999 and 10000001 fail.
            if (price < 50000 || price > 10000000) {
                edSoTien.error = "Số tiền rút 50 nghìn đến 10 triệu"
                isInputOK = false
            } else {
                edSoTien.error = null
            }

        }

        return isInputOK
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // Shows the spinner for the request that is starting.
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        // Hides the spinner once a response arrives.
        mSwipeRefreshLayout.isRefreshing = false
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // Hides the spinner on error as well, so it cannot stay spinning after a failed request.
        mSwipeRefreshLayout.isRefreshing = false
    }
}
