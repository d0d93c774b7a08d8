/*
 * Sends money from one of the logged-in user's two wallets to a named recipient, with an OTP.
 * `initUI` sets up the views: a money-formatting watcher on the amount, a popup to pick the source
 * wallet that updates `walletAuthorType` and the shown balance, an OTP button and a submit button.
 * Submit runs `checkInput`, then passes recipient, wallet type, amount, OTP and reason to the API
 * service via `makeApiRequest`. The overrides `startRequest`, `getResponse` and `getError` turn
 * the swipe layout's spinner on and off and show the server message or an error toast.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ProjectCategoryAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.MoneyTextWatcher
import com.ralmeno.khonhadat.network.ApiClient

import java.text.ParseException

import kotlinx.android.synthetic.main.activity_transfer_money.*

import org.json.JSONObject

class TransferMoneyActivity : BaseActivity() {

    /**
     * Wallet key sent with `sendMoney`. It starts as the main wallet to match the label set in
     * `initUI`, and only the popup's `clickItem` changes it.
     */
    var walletAuthorType = "MainWallet"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_money)
        initUI()
    }

    private fun initUI(){
        if(MyAppication.instance?.userLogin != null && MyAppication.instance?.userLogin?.avatar?.isNotEmpty() == true){
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.instance?.userLogin?.avatar).into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        }
        // Pull-to-refresh is off, so the spinner moves only through `startRequest`, `getResponse`
        // and `getError`.
        mSwipeRefreshLayout.isEnabled = false
        imvBack.setOnClickListener { onBackPressed() }

        // The amount is later parsed back with `Utils.getPriceFormatter`, so the text this watcher
        // produces must stay parseable by that formatter.
        edSoTien.addTextChangedListener(MoneyTextWatcher(edSoTien))

        tvTypeAccount.text = getString(R.string.title_tk_thuong)
        tvAmount.text = Utils.getPriceFormatter().format(MyAppication.instance?.userLogin?.money)

        layoutChonNguonTien.setOnClickListener {
            // Row order matters: `clickItem` maps position 0 to the main wallet and every other
            // position to the active wallet. Balances are formatted when the popup opens.
            selectCategory(arrayListOf(
                "${getString(R.string.title_tk_thuong)} - ${Utils.getPriceFormatter().format(MyAppication.instance?.userLogin?.money)}",
                "${getString(R.string.title_tk_kich_hoat)} - ${Utils.getPriceFormatter().format(MyAppication.instance?.userLogin?.activeWallet)}"), tvAmount)
        }

        tvLayMaOTP.setOnClickListener {
            hideVK()
            // The `!!` on the token throws a `NullPointerException` if no user is logged in.
            makeApiRequest(ApiClient.getApiService(this).getOTP(MyAppication.instance?.userLogin?.token!!),true)
        }

        tvHoanThanh.setOnClickListener {
            if (checkInput()){
                // `checkInput` has already confirmed the amount is non-empty and between 50,000
                // and 10,000,000, so this parse matches the value that was validated.
                val soTien = Utils.getPriceFormatter().parse(edSoTien.text.toString().trim()).toLong()
                val otp = edMaOTP.text.toString().trim()
                val lyDo = edLyDo.text.toString().trim()
                val nguoiNhan = edNguoiNhan.text.toString().trim()
                hideVK()
                makeApiRequest(ApiClient.getApiService(this).sendMoney(MyAppication.instance?.userLogin?.token!!, nguoiNhan,walletAuthorType, soTien, otp, lyDo ),true)
            }
        }
    }

    private fun selectCategory(datas : List<String>, view : View){
        val mView = LayoutInflater.from(this).inflate(R.layout.popup_project_categories, null)
        // Popup shows at most 10 rows
        var rowCount = if (datas.size > 10){
            10
        } else {
            datas.size
        }
        val popupWindow = PopupWindow(mView, (2*resources.displayMetrics.widthPixels)/3, Utils.convertDpIntoPx(this, 40)*rowCount + 15, true)
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true

        val mRecyclerViewCategory = mView.findViewById(R.id.mRecyclerViewCategory) as RecyclerView
        mRecyclerViewCategory.layoutManager = LinearLayoutManager(this)

        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCategory, false)
        mRecyclerViewCategory.adapter = ProjectCategoryAdapter(this, datas.toTypedArray(), object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                // Position 0 is the main-wallet row. Any other row selects the active wallet and
                // shows its balance.
                if (position == 0){
                    walletAuthorType = "MainWallet"
                    tvTypeAccount.text = getString(R.string.title_tk_thuong)
                    tvAmount.text = Utils.getPriceFormatter().format(MyAppication.instance?.userLogin?.money)
                } else {
                    walletAuthorType = "ActiveWallet"
                    tvTypeAccount.text = getString(R.string.title_tk_kich_hoat)
                    tvAmount.text = Utils.getPriceFormatter().format(MyAppication.instance?.userLogin?.activeWallet)
                }
                // Closing here means one tap both selects the wallet and returns to the form.
                popupWindow.dismiss()
            }
        })
        popupWindow.showAsDropDown(view)
    }

    /**
     * Checks all four fields without stopping at the first failure, so every error shows at once,
     * and clears errors on fields that now pass. The amount must be from 50,000 to 10,000,000
     * inclusive: 49,999 fails and 50,000 passes. Because `||` short-circuits, empty text is never
     * parsed. Non-empty text the formatter can't read throws `ParseException`.
     */
    @Throws(ParseException::class)
    fun checkInput() : Boolean{
        var result = true
        if (edNguoiNhan.text.toString().trim().isEmpty()){
            edNguoiNhan.error = "Nhập tên người nhận"
            result = false
        } else {
            edNguoiNhan.error = null
        }

        if (edLyDo.text.toString().trim().isEmpty()){
            edLyDo.error = "Nhập lý do"
            result = false
        } else {
            edLyDo.error = null
        }

        if (edSoTien.text.toString().trim().isEmpty() || Utils.getPriceFormatter().parse(edSoTien.text.toString().trim()).toLong() <50000 || Utils.getPriceFormatter().parse(edSoTien.text.toString().trim()).toLong() >10000000){
            edSoTien.error = "Số tiền chuyển từ 50 nghìn đến 10 triệu"
            result = false
        } else {
            edSoTien.error = null
        }

        if (edMaOTP.text.toString().trim().isEmpty()){
            edMaOTP.error = "Bạn chưa nhập mã OTP"
            result = false
        } else {
            edMaOTP.error = null
        }
        return result
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        mSwipeRefreshLayout.isRefreshing = false
        // The two branches tell the OTP request apart from the transfer by URL, but both show the
        // `msg` field in a dialog. `JSONObject` throws if `data` isn't JSON or lacks `status` or
        // `msg`.
        if(url.contains("account/get-otp")) {
            val status = JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")
            MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "").show(supportFragmentManager, "dialog")
        } else {
            val status = JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")
            MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "").show(supportFragmentManager, "dialog")
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // The spinner is stopped first, and the same generic toast appears whatever the code or
        // message.
        mSwipeRefreshLayout.isRefreshing = false
        showToast(getString(R.string.title_load_data_error))
    }

}
