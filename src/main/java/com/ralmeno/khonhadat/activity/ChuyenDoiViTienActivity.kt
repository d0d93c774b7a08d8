/*
 * Converts an amount from the logged-in user's wallet after the user enters the amount and their
 * login password. initUI shows the avatar and formats the amount field while it is typed. On
 * tapping done, it validates with checkInput, parses the formatted text back into a Long and sends
 * convertWallet with the user's token. The swipe layout cannot be pulled and serves only as the
 * progress spinner: startRequest turns it on, and getResponse or getError turn it off. Each
 * response's msg field is shown in a dialog, while errors become a toast.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import android.view.View
import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.MoneyTextWatcher
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_chuyen_doi_vi_tien.*
import org.json.JSONObject
import java.text.ParseException

class ChuyenDoiViTienActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chuyen_doi_vi_tien)
        initUI()
    }

    private fun initUI() {

        // Pulling is disabled, so only the request callbacks below drive the spinner.
        mSwipeRefreshLayout.isEnabled = false
        var user = MyAppication.getInstance()?.userLogin

        var avatar = user?.avatar

        // Without a user or an avatar URL, the image view is hidden.
        if (user != null && !avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide
                    .with(this)
                    .load(avatar)
                    .into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide
                    .with(this)
                    .load(R.drawable.ic_user)
                    .into(imvAvatar)
        }

        imvBack.setOnClickListener {
            onBackPressed()
        }

        edSoTien.addTextChangedListener(MoneyTextWatcher(edSoTien))

        tvHoanThanh.setOnClickListener {
            if (checkInput()) {
                // The text carries the watcher's formatting, so it is parsed with the same price
                // formatter; checkInput has already confirmed that it parses and lies in range.
                val soTien = Utils.getPriceFormatter().parse(edSoTien.text.toString().trim()).toLong()
                val maXacNhan = edPassword.text.toString().trim()
                hideVK()

                val token = MyAppication.getInstance()?.userLogin?.token
                // token!! throws if no user is logged in.
                makeApiRequest(ApiClient.getApiService(this).convertWallet(token!!, maXacNhan, soTien), true)
            }
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors appear at once;
     * for example, an amount parsed to 49000 is below 50000 and fails, and the password is still
     * checked.
     */
    @Throws(ParseException::class)
    fun checkInput(): Boolean {

        var isCheck = true

        if (edSoTien.text.trim().isEmpty()) {
            edSoTien.error = "Số tiền chuyển đổi từ 50 nghìn đến 10 triệu"
            isCheck = false
        } else {
            // Text the formatter cannot read throws ParseException out of this method, as the
            // annotation declares.
            val soTien = Utils.getPriceFormatter().parse(edSoTien.text.toString().trim()).toLong()
            if (soTien < 50000 || soTien > 10000000) {
                edSoTien.error = "Số tiền chuyển đổi từ 50 nghìn đến 10 triệu"
                isCheck = false
            } else {
                edSoTien.error = null
            }
        }

        // Only the trimmed length is checked here, and it must be at least 6 characters.
        if (edPassword.text.trim().length < 6) {
            edPassword.error = "Nhập đúng mật khẩu đăng nhập"
            isCheck = false
        } else {
            edPassword.error = null
        }

        return isCheck
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true

    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)

        mSwipeRefreshLayout.isRefreshing = false
        // The OTP reply is shown in a dialog the same way, but returns early.
        if (url.contains("account/get-otp")) {
            val status = JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")

            val dialog = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "")
            dialog!!.show(supportFragmentManager, "dialog")
            return
        }

        // Both status and msg must be present in the JSON, or getInt and getString throw
        // JSONException.
        val status = JSONObject(data).getInt("status")
        val msg = JSONObject(data).getString("msg")

        val dialog = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "")
        dialog!!.show(supportFragmentManager, "dialog")
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)

        mSwipeRefreshLayout.isRefreshing = false
        // The errorMessage is not shown; the user sees only a generic load-error text.
        showToast(getString(R.string.title_load_data_error))
    }
}
