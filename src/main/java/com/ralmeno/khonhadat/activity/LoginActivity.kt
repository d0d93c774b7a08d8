/*
 * Signs a user in. tvDangNhap sends the trimmed username and password through makeApiRequest, and
 * the startRequest, getResponse and getError overrides show and hide loadingDialog around that
 * request. A status of 0 stores the parsed UserLogin on MyAppication.instance, posts it to
 * LoginEventsBus and opens MemberActivity. Any other status, or an error, shows its message in an
 * MFDialogFragment.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.LoginEventsBus
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.model.UserLogin
import com.ralmeno.khonhadat.network.ApiClient

import kotlinx.android.synthetic.main.activity_dang_nhap.*

import org.json.JSONObject

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dang_nhap)
        initUI()
    }

    private fun initUI() {
        val statusBarHeight =
            Math.ceil((24 * this.resources?.displayMetrics?.density!!).toDouble()).toInt()

        val lp = layoutToolbar.layoutParams as RelativeLayout.LayoutParams
        // Status-bar height from the same 24 dp rounding, plus the 15f gap from
        // Utils.convertDpIntoPx.
        lp.topMargin = statusBarHeight + Utils.convertDpIntoPx(this, 15f)

        imvBack.setOnClickListener {
            onBackPressed()
        }

        tvDangNhap.setOnClickListener {
            val username = edUser.text.toString().trim()
            val password = edPassword.text.toString().trim()
            // Both fields are checked after trimming, so a field of only spaces counts as empty
            // and no request is sent.
            if (username.isNotEmpty() && password.isNotEmpty()) {
                hideVK()
                makeApiRequest(ApiClient.getApiService(this).login(username, password), true)
            } else {
                showToast("Vui lòng điền đẩy đủ tên đăng nhập và mật khẩu")
            }
        }

        tvQuenMatKhau.setOnClickListener {
            val intent = Intent(this, ForgotPasswordActivity::class.java)
            startActivity(intent)
        }

        tvDangKyTK.setOnClickListener {
            val intent = Intent(this, MemberRegisterActivity::class.java)
            startActivity(intent)
        }

        tvGuiLaiKichHoat.setOnClickListener {
            val intent = Intent(this, GuiLaiKichHoatActivity::class.java)
            startActivity(intent)
        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)

        loadingDialog.visibility = View.VISIBLE
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)

        // Hides loadingDialog before reading the body, so the overlay clears for both success and
        // failure statuses.
        loadingDialog.visibility = View.GONE
        val jData = JSONObject(data)
        // Status 0 is the only success case; the whole body, status included, is handed to Gson as
        // UserLogin.
        if (jData.getInt("status") == 0) {
            MyAppication.instance?.userLogin = Gson().fromJson(data, UserLogin::class.java)
            // The !! relies on the assignment just above, so userLogin must be stored before the
            // event is posted.
            LoginEventsBus.instance.postLoginAction(
                MyAppication.instance?.userLogin!!)
            val intent = Intent(this, MemberActivity::class.java)
            startActivity(intent)
            // finish drops the login screen from the back stack, so Back from MemberActivity does
            // not return here.
            finish()
        } else {
            val msg = JSONObject(data).getString("msg")
            MFDialogFragment.newInstance(getString(R.string.title_thong_bao),
                msg, getString(R.string.title_close), "")
                .show(supportFragmentManager,"dialog")
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)

        // Hides the overlay on errors too, then shows errorMessage in the same dialog used for a
        // failed status.
        loadingDialog.visibility = View.GONE
        MFDialogFragment.newInstance(getString(R.string.title_thong_bao),
            errorMessage, getString(R.string.title_close), "")
            .show(supportFragmentManager,"dialog")
    }
}
