/*
 * Lets a logged-in user change the password: the form is checked locally, then changePassword is
 * sent with the token of the user stored on MyAppication, and the status in the reply picks which
 * dialog appears. The request hooks inherited from BaseActivity are overridden here so that
 * startRequest shows the loading view and both getResponse and getError hide it again.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.LoadingDialog
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.network.ApiClient
import org.json.JSONObject

class ChangePasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        initUI()
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.imvBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvHoanThanh).setOnClickListener {
            val oldPass = findViewById<EditText>(R.id.edOldPassword).text.toString()
            val trimOldPass = oldPass.trim()
            val newPass = findViewById<EditText>(R.id.edPassword).text.toString()
            val trimPass = newPass.trim()
            val rePass = findViewById<EditText>(R.id.edPasswordRe).text.toString()
            val trimRePass = rePass.trim()

            // Checks run in order and stop at the first failure, so each tap sets at most one new
            // error. The passwords are compared and sent trimmed, so "  abc123 " counts as six
            // characters.
            if (trimOldPass.isEmpty()) {
                findViewById<EditText>(R.id.edOldPassword).error = "Hãy nhập mật khẩu hiện tại!"
            } else if (trimPass.length < 6) {
                findViewById<EditText>(R.id.edOldPassword).error = null
                findViewById<EditText>(R.id.edPassword).error = "Mật khẩu từ 6 đến 16 ký tự"
            } else if (trimPass != trimRePass) {
                findViewById<EditText>(R.id.edPassword).error = null
                findViewById<EditText>(R.id.edPasswordRe).error = "Nhập lại mật khẩu không chính xác!"
            } else {
                hideVK()
                // Logs only whether a token exists and masks its value.
                Utils.Log("token: ${if (MyAppication.instance?.getUserLogin()?.token != null) "***" else null}")
                makeApiRequest(ApiClient.getApiService(this).changePassword(
                    MyAppication.instance?.getUserLogin()?.token!!,
                    trimOldPass,
                    trimPass,
                ), true)
            }
        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    /**
     * Only the integer status field is read: 0 gives the success dialog and any other value is
     * reported as a wrong current password. A body that is not JSON or has no status shows no
     * dialog, and only the loading view is hidden.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        try {
            val job = JSONObject(data)
            val status = job.getInt("status")
            if (status == 0) {
                val title = getString(R.string.title_thong_bao)
                val btnOK = getString(R.string.title_close)
                val mfDialogFragment =
                    MFDialogFragment.newInstance(title, "Đổi mật khẩu thành công", btnOK, "")
                mfDialogFragment.show(supportFragmentManager, "dialog")
            } else {
                val title = getString(R.string.title_thong_bao)
                val btnOK = getString(R.string.title_close)
                val mfDialogFragment =
                    MFDialogFragment.newInstance(
                        title,
                        "Mật khẩu hiện tại không chính xác.",
                        btnOK,
                        ""
                    )
                mfDialogFragment.show(supportFragmentManager, "dialog")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hides the loading view and shows the error text as a toast.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        showToast(errorMessage)
    }
}
