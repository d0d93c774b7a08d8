/*
 * Asks the server to resend an account activation email, given a username and an email. Submit
 * runs checkInput, trims both values, hides the keyboard and calls resendActive. loadingDialog is
 * shown in startRequest and hidden in getResponse and getError. Only the numeric status of a reply
 * is read: 0 shows a fixed success text, and any other value shows a fixed retry text.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import android.view.View
import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_gui_lai_kich_hoat.*
import org.json.JSONObject

class GuiLaiKichHoatActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gui_lai_kich_hoat)
        initUI()
    }

    private fun initUI() {
        imvBack.setOnClickListener {
            onBackPressed()
        }

        tvHoanThanh.setOnClickListener{
            if (checkInput()){
                val username = edUsername.text.toString().trim()
                val email = edEmail.text.toString().trim()
                hideVK()
                val apiService = ApiClient.getApiService(this)
                makeApiRequest(apiService.resendActive(username, email), true)
            }
        }
    }

    /**
     * Each field is tested on its own, so both errors can appear together. A field that passes has
     * its old error cleared.
     */
    fun checkInput(): Boolean {
        var status = true

        if (edUsername.text.toString().isEmpty()) {
            edUsername.error = "Bạn vui lòng nhập tên đăng nhập"
            status = false
        } else {
            edUsername.error = null
        }

        if (edEmail.text.toString().isEmpty()) {
            edEmail.error = "Hãy nhập địa chỉ email chính xác!"
            status = false
        } else {
            edEmail.error = null
        }

        return status
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        loadingDialog.visibility = View.VISIBLE
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)

        // The loader is hidden before parsing, so it clears even when the body is not valid JSON
        // and the catch below leaves no dialog.
        loadingDialog.visibility = View.GONE
        try {
            val status = JSONObject(data).getInt("status")
            if (status == 0) {
                MFDialogFragment.newInstance(
                    getString(R.string.title_thong_bao),
                    "Gửi lại email kích hoạt tài khoản thành công." +
                            " Bạn vui lòng kiểm tra email và làm theo hướng dẫn",
                    getString(R.string.title_close), ""
                ).show(supportFragmentManager, "dialog")
            } else {
                MFDialogFragment.newInstance(
                    getString(R.string.title_thong_bao),
                    "Có lỗi xảy ra, vui lòng thử lại",
                    getString(R.string.title_close), ""
                ).show(supportFragmentManager, "dialog")
            }
        } catch (e: Exception) {
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        loadingDialog.visibility = View.GONE
        // Unlike the response path, this shows the errorMessage it receives.
        showToast(errorMessage)
    }
}
