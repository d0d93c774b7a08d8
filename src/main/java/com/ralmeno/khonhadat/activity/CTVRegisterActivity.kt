/*
 * Collects a registration form, checks every field in place, and sends it through ApiClient's
 * registerCTV call using BaseActivity's makeApiRequest. The city is picked in
 * ChonTinhThanhActivity and comes back as Gson JSON in the "data" extra, which is stored in city.
 * The date is picked in a DatePickerDialog, kept in calendarNgayCap and shown as dd/MM/yyyy text.
 * A tap on tvHoanThanh runs checkInput and then the request, after which startRequest, getResponse
 * and getError toggle the swipe-refresh spinner. Status 0 opens the success screen and closes this
 * one; any other outcome shows a dialog or toast.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.network.ApiClient

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_ctv_register.*

import org.json.JSONObject

class CTVRegisterActivity : BaseActivity() {

    /**
     * Stays null until a city is picked. checkInput refuses to submit while it is null, which is
     * what the cityId!! in the request relies on.
     */
    var city: City? = null
    /**
     * Stays null until a date is first chosen. After that it is both the picker's starting date
     * and the object each new selection changes in place.
     */
    var calendarNgayCap: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ctv_register)

        initUI()
    }

    private fun initUI() {
        // The swipe gesture is turned off; the layout only serves as a busy indicator driven by
        // the request callbacks.
        mSwipeRefreshLayout.isEnabled = false
        imvBack.setOnClickListener { onBackPressed() }
        edThanhPho.setOnClickListener {
            val intent = Intent(this, ChonTinhThanhActivity::class.java)
            // The chosen city comes back in onActivityResult, matched by this same request code.
            startActivityForResult(intent, ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE)
        }
        edNgayCap.setOnClickListener {
            // The picker opens ten years before today by default, so if today is in year Y it
            // opens on the same day and month in year Y-10.
            var cal = Calendar.getInstance()
            cal.add(Calendar.YEAR, -10)
            // Once a date has been chosen the picker reopens on it, and cal then refers to the
            // same object as calendarNgayCap.
            calendarNgayCap?.let {
                cal = it
            }
            var year = cal.get(Calendar.YEAR)
            var month = cal.get(Calendar.MONTH)
            var day = cal.get(Calendar.DAY_OF_MONTH)

            val datePickerDialog = DatePickerDialog(this,
                    R.style.DatePickerTheme,
                    DatePickerDialog.OnDateSetListener { view, yearSelected, monthOfYear, dayOfMonth ->
                        if (calendarNgayCap == null) {
                            // The first selection creates a Calendar set to now and then
                            // overwrites its year, month and day. The time of day stays as now,
                            // but only the date is displayed.
                            calendarNgayCap = Calendar.getInstance()
                        }
                        calendarNgayCap?.set(Calendar.YEAR, yearSelected)
                        // monthOfYear is zero-based like Calendar.MONTH, so it passes straight
                        // through; month 0 is formatted as "01".
                        calendarNgayCap?.set(Calendar.MONTH, monthOfYear)
                        calendarNgayCap?.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                        edNgayCap.setText(dateFormat.format(calendarNgayCap?.getTime()))
                        // This clears any error that checkInput left on the field, since the field
                        // now holds text.
                        edNgayCap.error = null
                    },
                    year, month, day)
            datePickerDialog.show()
        }
        tvHoanThanh.setOnClickListener {
            // checkInput marks every invalid field rather than stopping at the first, and the
            // request is built only when all of them pass.
            if (checkInput()) {
                val username = edUsername.text.toString().trim()
                val password = edPassword.text.toString().trim()
                val authorEmail = edEmail.text.toString().trim()
                val phone = edPhone.text.toString().trim()
                val realName = edFullName.text.toString().trim()
                val location = edAddress.text.toString().trim()
                val cityId = city?.id
                // The gender sent is the string at the spinner's index in R.array.list_gioi_tinh.
                // checkInput rejects index 0, so entry 0 is never sent.
                val gender = resources.getStringArray(R.array.list_gioi_tinh)[spnGender.selectedItemPosition]
                val refferals = edNguoiGioiThieu.text.toString().trim()
                val identityCard = edCMND.text.toString().trim()
                val issuedDate = edNgayCap.text.toString().trim()
                val issuedPlace = edNoiCap.text.toString().trim()

                // The password is masked in the log, while every other field is logged as it was
                // entered.
                Utils.Log("reg ctv: " +
                        "username = $username," +
                        "\n                        password = ***," +
                        "\n                        authorEmail = $authorEmail," +
                        "\n                        phone = $phone," +
                        "\n                        realName = $realName," +
                        "\n                        location = $location," +
                        "\n                        cityId = $cityId," +
                        "\n                        gender = $gender," +
                        "\n                        identityCard = $identityCard," +
                        "\n                        issuedDate = $issuedDate," +
                        "\n                        issuedPlace = $issuedPlace," +
                        "\n                        refferals = $refferals")

                hideVK()
                // The argument order must match registerCTV's parameter list, because all but
                // cityId are plain strings and a swap would still compile.
                makeApiRequest(ApiClient.getApiService(this).registerCTV(
                        username, password, authorEmail, phone, realName, location, cityId!!, gender,
                        identityCard, issuedDate, issuedPlace, refferals
                ), true)
            }
        }
    }

    /**
     * Each check either sets or clears its own error, so running the method again after
     * corrections removes old messages. checked can only go from true to false.
     */
    fun checkInput(): Boolean {
        var checked = true
        // The referral field needs at least 6 characters after trimming, so "abc" fails with the
        // same message as an empty field.
        if (edNguoiGioiThieu.text.toString().trim().length < 6) {
            edNguoiGioiThieu.error = "Bạn chưa nhập tài khoản người giới thiệu"; checked = false
        } else edNguoiGioiThieu.error = null

        val username = edUsername.text.toString().trim()
        if (username.length < 6) {
            edUsername.error = "Hãy điền tên đăng nhập (tối thiểu 6 ký tự)"; checked = false
        } else edUsername.error = null
        val password = edPassword.text.toString().trim()
        if (password.length < 6) {
            edPassword.error = "Hãy nhập mật khẩu (tối thiểu 6 ký tự)"; checked = false
        } else edPassword.error = null
        val passwordRe = edPasswordRe.text.toString().trim()
        if (passwordRe.isEmpty()) {
            edPasswordRe.error = "Hãy nhập lại mật khẩu"; checked = false
        // Only a filled-in retype is compared, so an empty one keeps its own message.
        } else if (edPassword.text.toString().trim() != edPasswordRe.text.toString().trim()) {
            edPasswordRe.error = "Nhập lại mật khẩu không chính xác"; checked = false
        } else edPasswordRe.error = null
        if (edEmail.text.toString().trim().isEmpty()) {
            edEmail.error = "Hãy nhập chính xác Email để nhận thông báo từ website."; checked = false
        } else edEmail.error = null
        if (edEmailRe.text.toString().trim().isEmpty()) {
            edEmailRe.error = "Hãy nhập lại email!"; checked = false
        // As with the password pair, only a filled-in retype is compared.
        } else if (edEmail.text.toString().trim() != edEmailRe.text.toString().trim()) {
            edEmailRe.error = "Nhập lại email chính xác"; checked = false
        } else edEmailRe.error = null
        if (edCMND.text.toString().trim().isEmpty()) {
            edCMND.error = "Hãy nhập chính xác CMND/CCCD để xác minh thông tin."; checked = false
        } else edCMND.error = null
        if (edNgayCap.text.toString().trim().isEmpty()) {
            edNgayCap.error = "Hãy nhập chính xác ngày cấp CMND/CCCD để xác minh thông tin."; checked = false
        } else edNgayCap.error = null
        if (edNoiCap.text.toString().trim().isEmpty()) {
            edNoiCap.error = "Hãy nhập chính xác nơi cấp CMND/CCCD để xác minh thông tin."; checked = false
        } else edNoiCap.error = null

        val realName = edFullName.text.toString().trim()
        if (realName.isEmpty()) {
            edFullName.error = "Hãy nhập họ và tên!"; checked = false
        } else edFullName.error = null

        val location = edAddress.text.toString().trim()
        if (location.isEmpty()) {
            edAddress.error = "Hãy nhập địa chỉ!"; checked = false
        } else edAddress.error = null

        val phone = edPhone.text.toString().trim()
        if (phone.isEmpty()) {
            edPhone.error = "Hãy nhập điện thoại!"; checked = false
        } else edPhone.error = null

        // City and gender have no text input to put an error on, so they show separate error
        // TextViews instead.
        if (city == null) {
            tvCityError.visibility = View.VISIBLE
            checked = false
        } else tvCityError.visibility = View.GONE

        // Position 0 in the spinner counts as no choice.
        if (spnGender.selectedItemPosition == 0) {
            tvGenderError.visibility = View.VISIBLE
            checked = false
        } else {
            tvGenderError.visibility = View.GONE
        }

        return checked
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored here.
        if (requestCode == ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val gson = Gson()
                // If the extra is missing, fromJson gets null and returns null. city then becomes
                // null and the city text field is left unchanged.
                city = gson.fromJson(data?.getStringExtra("data"), City::class.java)
                if (city != null) {
                    edThanhPho.setText(city?.name)
                    tvCityError.visibility = View.GONE
                }
            }
        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // The spinner stays on until getResponse or getError turns it off.
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        mSwipeRefreshLayout.isRefreshing = false
        try {
            val jsonObject = JSONObject(data)
            // getInt throws if "status" is missing or not a number; the catch below handles that.
            val status = jsonObject.getInt("status")
            // Only status 0 counts as success. Any other value shows the server's "msg" text.
            if (status == 0) {
                startActivity(Intent(this, CTVRegisterSuccessActivity::class.java))
                finish()
            } else {
                // If "msg" is missing, getString throws and control falls into the catch, which
                // shows the generic failure message instead.
                MFDialogFragment.newInstance(getString(R.string.title_thong_bao), JSONObject(data).getString("msg"), getString(R.string.title_close), "").show(supportFragmentManager, "dialog")
            }
        } catch (e: Exception) {
            // This catch handles both unparseable JSON in data and missing keys.
            Utils.Log("ctv err: ${e.message}")
            MFDialogFragment.newInstance(getString(R.string.title_thong_bao), "Đăng ký không thành công, vui lòng kiểm tra lại dữ liệu và thử lại.", getString(R.string.title_close), "").show(supportFragmentManager, "dialog")
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        mSwipeRefreshLayout.isRefreshing = false
        // Transport or HTTP failures only show a toast. The form keeps everything entered, so the
        // user can tap tvHoanThanh again.
        showToast(errorMessage)
    }
}
