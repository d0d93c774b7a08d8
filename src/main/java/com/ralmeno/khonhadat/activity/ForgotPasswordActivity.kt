/*
 * Screen that asks for a username and email and requests a password reset through ApiClient. The
 * tvHoanThanh click runs checkInput, hides the keyboard and sends recoverPassword. The
 * BaseActivity callbacks startRequest, getResponse and getError then show or hide loadingDialog
 * and report the outcome in an MFDialogFragment or a toast.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import android.view.View
import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.json.JSONObject

class ForgotPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        initUI()
    }

    private fun initUI() {
        //back press
        imvBack.setOnClickListener { view -> onBackPressed() }

        //tvHoanThanh click
        tvHoanThanh.setOnClickListener { view ->
            if (checkInput()) {
                // Values are trimmed before sending, while checkInput tests the untrimmed text, so
                // input of only spaces passes the check and is sent empty.
                val username = edUsername.text.toString().trim()
                val email = edEmail.text.toString().trim()
                hideVK()
                //gọi api quên mật khẩu
                val call = ApiClient.getApiService(this).recoverPassword(username, email)
                makeApiRequest(call, true)
            }
        }
    }

    //check dữ liệu nhập
    fun checkInput(): Boolean {
        // Both fields are checked even after the first fails, so each empty field shows its own
        // error at once.
        var result = true

        //check tên đăng nhập có giá trị rỗng không
        if (edUsername.text.toString().isEmpty()) {
            edUsername.error = "Bạn vui lòng nhập tên đăng nhập"
            result = false
        } else {
            // Clearing the error removes the message from a field fixed since the last attempt.
            edUsername.error = null
        }

        //check email có giá trị rỗng không
        if (edEmail.text.toString().isEmpty()) {
            edEmail.error = "Hãy nhập địa chỉ email chính xác!"
            result = false
        } else {
            edEmail.error = null
        }
        return result
    }

    //bắt đầu gọi lên api
    override fun startRequest(url: String) {
        // Shown here and hidden in getResponse or getError, so each request ends with the loading
        // view gone.
        super.startRequest(url)
        //hiện loadingview
        loadingDialog.visibility = View.VISIBLE
    }

    //apiclient request successfully
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        // Hidden before parsing, so it disappears even when the body is not valid JSON.
        loadingDialog.visibility = View.GONE
        try {
            val jsonObject = JSONObject(data)

            // A status of 0 counts as success; any other value gives the generic retry message.
            if (jsonObject.getInt("status") == 0) {
                val title = getString(R.string.title_thong_bao)
                val btnText = getString(R.string.title_close)
                MFDialogFragment.newInstance(
                    title,
                    "Mật khẩu mới đã được gửi tới email của bạn. Bạn vui lòng kiểm tra email và làm theo hướng dẫn",
                    btnText, ""
                ).show(supportFragmentManager, "dialog")
            } else {
                val title = getString(R.string.title_thong_bao)
                val btnText = getString(R.string.title_close)
                MFDialogFragment.newInstance(
                    title,
                    "Có lỗi xảy ra, vui lòng thử lại",
                    btnText, ""
                ).show(supportFragmentManager, "dialog")
            }
        } catch (ignored: Exception) {
        }
    }

    //apiclient has error
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // Failed requests hide the loading view too and show the error message from ApiClient as a
        // toast.
        loadingDialog.visibility = View.GONE
        showToast(errorMessage)
    }
}
