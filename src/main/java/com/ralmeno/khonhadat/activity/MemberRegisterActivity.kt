/*
 * Collects a member sign-up form, checks it locally, sends it through the API service and then
 * reacts to the server's JSON reply. Two pieces of state live outside the form views. city is
 * assigned only in onActivityResult, from the city picker, and typeAcc is toggled by the two
 * account-type rows. The submit handler must run checkInput first, because that check is what
 * guarantees city is set before it is dereferenced. startRequest, getResponse and getError
 * override BaseActivity hooks and use the refresh spinner as a progress indicator around the
 * request.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.network.ApiClient
import org.json.JSONObject

class MemberRegisterActivity : BaseActivity() {
    /**
     * Stays null until the picker returns a parsable result, and checkInput refuses to submit
     * while it is null.
     */
    var city: City? = null
    /**
     * Account type passed as the last register argument: 1 after tapping layoutCaNhan, 2 after
     * layoutDoanhNghiep. It starts at 1, so a user who taps neither row sends 1.
     */
    var typeAcc = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_register)
        initUI()
    }

    private fun initUI() {
        Glide.with(this)
            .load("https://realestate.example/Content/v2/affiliate-banner.jpg")
            .into(findViewById<ImageView>(R.id.imvCongTacVien))
        // Pull-to-refresh is turned off, so the spinner appears only when startRequest sets
        // isRefreshing, never from a user gesture.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        findViewById<ImageView>(R.id.imvBack).setOnClickListener { onBackPressed() }
        // Both row handlers set typeAcc and repaint both rows, so after any tap exactly one row
        // shows the primary colour and ic_select.
        findViewById<LinearLayout>(R.id.layoutCaNhan).setOnClickListener {
            typeAcc = 1
            findViewById<TextView>(R.id.tvCaNhan).setTextColor(resources.getColor(R.color.colorPrimary))
            findViewById<TextView>(R.id.tvDoanhNghiep).setTextColor(resources.getColor(R.color.text_color))
            findViewById<ImageView>(R.id.imvCaNhan).setImageResource(R.drawable.ic_select)
            findViewById<ImageView>(R.id.imvDoanhNghiep).setImageResource(R.drawable.ic_none_select)
        }
        findViewById<LinearLayout>(R.id.layoutDoanhNghiep).setOnClickListener {
            typeAcc = 2
            findViewById<TextView>(R.id.tvCaNhan).setTextColor(resources.getColor(R.color.text_color))
            findViewById<TextView>(R.id.tvDoanhNghiep).setTextColor(resources.getColor(R.color.colorPrimary))
            findViewById<ImageView>(R.id.imvCaNhan).setImageResource(R.drawable.ic_none_select)
            findViewById<ImageView>(R.id.imvDoanhNghiep).setImageResource(R.drawable.ic_select)
        }
        // The city field opens a picker instead of taking typed text, and the picker's reply comes
        // back to onActivityResult under the same request code.
        findViewById<EditText>(R.id.edThanhPho).setOnClickListener {
            val intent = Intent(this, ChonTinhThanhActivity::class.java)
            startActivityForResult(intent, ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE)
        }
        findViewById<ImageView>(R.id.imvCongTacVien).setOnClickListener {
            val intent = Intent(this, CTVRegisterActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvHoanThanh).setOnClickListener {
            // checkInput must pass before the fields are read, because it is the only guard for
            // city_id!! and for a gender position above zero.
            if (checkInput()) {
                val username = findViewById<EditText>(R.id.edUsername).text.toString().trim()
                val password = findViewById<EditText>(R.id.edPassword).text.toString().trim()
                val email = findViewById<EditText>(R.id.edEmail).text.toString().trim()
                val phone = findViewById<EditText>(R.id.edPhone).text.toString().trim()
                val fullname = findViewById<EditText>(R.id.edFullName).text.toString().trim()
                val address = findViewById<EditText>(R.id.edAddress).text.toString().trim()
                val city_id = city?.id
                val genderArr = resources.getStringArray(R.array.list_gioi_tinh)
                // The spinner position indexes list_gioi_tinh directly, so the spinner's entries
                // and that array must be in the same order. checkInput rejects position 0 as no
                // choice, so the first array entry is never sent.
                val gender = genderArr[findViewById<Spinner>(R.id.spnGender).selectedItemPosition]
                hideVK()
                makeApiRequest(
                    ApiClient.getApiService(this).register(
                        username, password, email, phone, fullname, address, city_id!!, gender, typeAcc
                    ), true
                )
            }
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so all bad fields show their
     * errors together, and it clears each field's error once the field passes. Values are trimmed
     * first: "  abc12 " trims to "abc12", which has five characters and fails the six-character
     * minimum. Password and email are compared with their retyped copies after trimming, which
     * matches the trimmed values the submit handler sends.
     */
    fun checkInput(): Boolean {
        var valid = true
        val username = findViewById<EditText>(R.id.edUsername).text.toString().trim()
        if (username.length < 6) {
            findViewById<EditText>(R.id.edUsername).setError("Hãy điền tên đăng nhập (tối thiểu 6 ký tự)")
            valid = false
        } else findViewById<EditText>(R.id.edUsername).setError(null)
        val password = findViewById<EditText>(R.id.edPassword).text.toString().trim()
        if (password.length < 6) {
            findViewById<EditText>(R.id.edPassword).setError("Hãy nhập mật khẩu (tối thiểu 6 ký tự)")
            valid = false
        } else findViewById<EditText>(R.id.edPassword).setError(null)
        val passwordRe = findViewById<EditText>(R.id.edPasswordRe).text.toString().trim()
        if (passwordRe.isEmpty()) {
            findViewById<EditText>(R.id.edPasswordRe).setError("Hãy nhập lại mật khẩu")
            valid = false
        // Only a filled-in retype is compared, so an empty one keeps its own message.
        } else if (password != passwordRe) {
            findViewById<EditText>(R.id.edPasswordRe).setError("Nhập lại mật khẩu không chính xác")
            valid = false
        } else findViewById<EditText>(R.id.edPasswordRe).setError(null)
        val email = findViewById<EditText>(R.id.edEmail).text.toString().trim()
        if (email.isEmpty()) {
            findViewById<EditText>(R.id.edEmail).setError("Hãy nhập chính xác Email để nhận thông báo từ website.")
            valid = false
        } else findViewById<EditText>(R.id.edEmail).setError(null)
        val emailRe = findViewById<EditText>(R.id.edEmailRe).text.toString().trim()
        if (emailRe.isEmpty()) {
            findViewById<EditText>(R.id.edEmailRe).setError("Hãy nhập lại email!")
            valid = false
        // As with the password pair, only a filled-in retype is compared.
        } else if (email != emailRe) {
            findViewById<EditText>(R.id.edEmailRe).setError("Nhập lại email chính xác")
            valid = false
        } else findViewById<EditText>(R.id.edEmailRe).setError(null)
        val full_name = findViewById<EditText>(R.id.edFullName).text.toString().trim()
        if (full_name.isEmpty()) {
            findViewById<EditText>(R.id.edFullName).setError("Hãy nhập họ và tên!")
            valid = false
        } else findViewById<EditText>(R.id.edFullName).setError(null)
        val address = findViewById<EditText>(R.id.edAddress).text.toString().trim()
        if (address.isEmpty()) {
            findViewById<EditText>(R.id.edAddress).setError("Hãy nhập địa chỉ!")
            valid = false
        } else findViewById<EditText>(R.id.edAddress).setError(null)
        val phone = findViewById<EditText>(R.id.edPhone).text.toString().trim()
        if (phone.isEmpty()) {
            findViewById<EditText>(R.id.edPhone).setError("Hãy nhập điện thoại!")
            valid = false
        } else findViewById<EditText>(R.id.edPhone).setError(null)
        // City and gender have no EditText error, so separate labels are shown or hidden instead.
        if (city == null) {
            findViewById<TextView>(R.id.tvCityError).visibility = View.VISIBLE
            valid = false
        } else findViewById<TextView>(R.id.tvCityError).visibility = View.GONE
        if (findViewById<Spinner>(R.id.spnGender).selectedItemPosition == 0) {
            findViewById<TextView>(R.id.tvGenderError).visibility = View.VISIBLE
            valid = false
        } else findViewById<TextView>(R.id.tvGenderError).visibility = View.GONE
        return valid
    }

    /**
     * The picker returns the chosen City as a JSON string in the "data" extra. Whatever Gson
     * yields replaces city, including null when the extra is absent. The field text and the error
     * label change only when the result is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val gson = Gson()
            city = gson.fromJson(data?.getStringExtra("data"), City::class.java)
            if (city != null) {
                findViewById<EditText>(R.id.edThanhPho).setText(city?.name)
                findViewById<TextView>(R.id.tvCityError).visibility = View.GONE
            }
        }
    }

    /**
     * Shows the spinner while a request is in flight, and both getResponse and getError hide it
     * again.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        try {
            val json = JSONObject(data)
            // Status 0 means success: the success screen opens and this one finishes, so Back does
            // not return to the filled form. Any other status shows the server's msg in a dialog.
            if (json.getInt("status") == 0) {
                val intent = Intent(this, MemberRegisterSuccessActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val msg = JSONObject(data).getString("msg")
                MFDialogFragment.newInstance(
                    getString(R.string.title_thong_bao), msg,
                    getString(R.string.title_close), ""
                ).show(supportFragmentManager, "dialog")
            }
        } catch (e: Exception) {
            // Reached when data is not JSON, when it lacks status, or when a failed reply lacks
            // msg. In each case the user sees a generic dialog instead of the app crashing.
            MFDialogFragment.newInstance(
                getString(R.string.title_thong_bao),
                "Đăng ký không thành công, vui lòng kiểm tra lại dữ liệu và thử lại.",
                getString(R.string.title_close), ""
            ).show(supportFragmentManager, "dialog")
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        // Transport-level failures show only as a toast with the supplied message, and the form
        // stays filled so the user can retry.
        showToast(errorMessage)
    }
}
