/*
 * Shows the signed-in user's profile from the shared MyAppication.userLogin and lets the user edit
 * and save it. initUI fills the views once from that object. It also wires the pickers: a
 * result-returning screen for city, a popup list for gender and a date dialog for birthday.
 * capNhatThongtin validates with checkInput, reads the current view text and city, and sends
 * updateAccountInfo through makeApiRequest. The startRequest, getResponse and getError overrides
 * drive the spinner and handle replies. An update-info reply triggers getAccountDetail, whose
 * reply replaces userLogin, keeps id, type and token, and is posted on LoginEventsBus.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.ProjectCategoryAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.LoginEventsBus
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.model.UserLogin
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_thong_tin_ca_nhan.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar

class ThongTinCaNhanActivity : BaseActivity() {
    /**
     * City chosen for the profile. It starts as the listCities entry whose id matches
     * userLogin.cityId and is replaced by onActivityResult; its id is sent on save, or 0 when it
     * is null.
     */
    var city: City? = null
    /**
     * Birthday being edited. It is created when a stored birthday is parsed or a date is picked,
     * and it is used as the date picker's starting date.
     */
    var calendarNgaySinh: Calendar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thong_tin_ca_nhan)
        initUI()
    }

    private fun initUI() {
        // The swipe layout serves only as a progress spinner during requests, so pull-to-refresh
        // is turned off.
        mSwipeRefreshLayout.isEnabled = false

        imvBack.setOnClickListener { onBackPressed() }

        tvName.text = MyAppication.instance?.userLogin?.username

        // With no avatar URL the view is hidden, so the placeholder loaded into it is not seen.
        if (!MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.instance?.userLogin?.avatar).into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        }

        // The collaborator label shows only for the exact typeAcc string "Collaborators".
        if (MyAppication.instance?.userLogin?.typeAcc == "Collaborators") {
            tvCongTacVien.visibility = View.VISIBLE
        } else {
            tvCongTacVien.visibility = View.GONE
        }

        if (!MyAppication.instance?.userLogin?.refUrl.isNullOrEmpty()) {
            tvMaGioiThieu.text = MyAppication.instance?.userLogin?.refUrl
        }

        // Money is formatted with the shared price formatter plus a dong suffix; with null money
        // the label keeps its layout text.
        if (MyAppication.instance?.userLogin?.money != null) {
            tvMoney.text = Utils.priceFormatter.format(MyAppication.instance?.userLogin?.money) + " đ"
        }

        edHoTen.setText(MyAppication.instance?.userLogin?.fullname)

        // The city label is set only when the stored id matches an entry in listCities; otherwise
        // city stays null and the label keeps its layout text.
        if (MyAppication.instance?.userLogin?.cityId != null) {
            city = MyAppication.instance?.listCities?.firstOrNull {
                it.id == MyAppication.instance?.userLogin?.cityId
            }
            if (city != null) {
                tvThanhPho.text = city?.name
            }
        }

        edPhone.setText(MyAppication.instance?.userLogin?.phone)

        tvEmail.text = MyAppication.instance?.userLogin?.email

        edYahoo.setText(MyAppication.instance?.userLogin?.yahoo)

        edSkype.setText(MyAppication.instance?.userLogin?.skype)

        tvGioiTinh.text = MyAppication.instance?.userLogin?.gender
        if (!MyAppication.instance?.userLogin?.gender.isNullOrEmpty()) {
            tvGioiTinh.text = MyAppication.instance?.userLogin?.gender
        }

        edAddress.setText(MyAppication.instance?.userLogin?.address)

        edWebsite.setText(MyAppication.instance?.userLogin?.homepage)

        if (!MyAppication.instance?.userLogin?.birthday.isNullOrEmpty()) {
            try {
                if (calendarNgaySinh == null) {
                    calendarNgaySinh = Calendar.getInstance()
                }
                // Birthday is expected without milliseconds, e.g. "1990-03-05T00:00:00". A parse
                // failure is only logged, and the label keeps its hint.
                val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                calendarNgaySinh?.time =
                    f.parse(MyAppication.instance?.userLogin?.birthday)

                tvNgaySinh.text =
                    SimpleDateFormat("dd/MM/yyyy").format(calendarNgaySinh?.time)
            } catch (e: Exception) {
                Utils.Log("parse ngay sinh error: " + e.message)
            }
        }

        // Join and last-login dates must carry milliseconds, e.g. "2020-01-02T08:30:00.123" shows
        // as "02/01/2020 08:30". Unlike the birthday, these parses sit outside a try, so a string
        // that does not match throws out of initUI.
        if (!MyAppication.instance?.userLogin?.joinDate.isNullOrEmpty()) {
            tvNgayDangKy.text = SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(
                    MyAppication.instance?.userLogin?.joinDate
                )
            )
        }

        if (!MyAppication.instance?.userLogin?.lastLogin.isNullOrEmpty()) {
            tvLastLogin.text = SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(
                    MyAppication.instance?.userLogin?.lastLogin
                )
            )
        }

        layoutChangePassword.setOnClickListener {
            this.startActivity(
                Intent(
                    this,
                    ChangePasswordActivity::class.java
                )
            )
        }

        // Opens the province picker; its reply comes back in onActivityResult under the same
        // request code.
        layoutThanhPho.setOnClickListener {
            val intent = Intent(this, ChonTinhThanhActivity::class.java)
            startActivityForResult(
                intent,
                ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE
            )
        }

        // The gender options are fixed; the popup maps position 0 to "Nam" and any other position
        // to "Nữ".
        layoutGioiTinh.setOnClickListener {
            val data: ArrayList<String> = arrayListOf("Nam", "Nữ")
            selectCategory(data, viewGioiTinh)
        }

        layoutNgaySinh.setOnClickListener {

            // Without a known birthday the picker opens on today minus 18 years; with one it opens
            // on that date, and calendar then refers to the same object as calendarNgaySinh.
            var calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, -18)
            calendarNgaySinh?.let {
                calendar = it
            }

            val datePicker = DatePickerDialog(
                this,
                R.style.DatePickerTheme,
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    if (calendarNgaySinh == null) {
                        // A calendar created here keeps the current time of day, because the
                        // listener sets only year, month and day.
                        calendarNgaySinh = Calendar.getInstance()
                    }
                    // monthOfYear is zero-based like Calendar.MONTH, so March arrives as 2 and is
                    // stored as 2.
                    calendarNgaySinh?.set(Calendar.YEAR, year)
                    calendarNgaySinh?.set(Calendar.MONTH, monthOfYear)
                    calendarNgaySinh?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    // The picker shows dd/MM/yyyy like the stored birthday, e.g. 5 March 1990
                    // becomes "05/03/1990". capNhatThongtin sends this label text as the birthday.
                    val f = SimpleDateFormat("dd/MM/yyyy")
                    tvNgaySinh.text = f.format(calendarNgaySinh?.time)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)

            )

            datePicker.show()
        }

        // Both update buttons run the same save.
        tvCapNhat.setOnClickListener {
            capNhatThongtin()
        }

        tvCapNhat2.setOnClickListener {
            capNhatThongtin()
        }

        btnCopy.setOnClickListener {
            // Copies the referral text as shown, trimmed; when refUrl was empty this is the
            // layout's own text.
            Utils.setClipboard(this, tvMaGioiThieu.text.toString().trim())
            showToast("Coppied")
        }
    }

    /**
     * Runs every check before returning, so the name error and the city error can show together.
     * Returns true only when the name and the city label are non-blank after trimming; a city
     * label is enough even while city is null.
     */
    fun checkInput(): Boolean {
        var flag = true
        if (edHoTen.text.toString().trim().isEmpty()) {
            edHoTen.error = "Hãy nhập họ và tên"
            flag = false
        } else {
            edHoTen.error = null
        }

        if (tvThanhPho.text.toString().trim().isEmpty()) {
            tvThanhPhoError.visibility = View.VISIBLE
            flag = false
        } else {
            tvThanhPhoError.visibility = View.GONE

        }

        return flag
    }

    private fun capNhatThongtin() {
        if (checkInput()) {
            tvThanhPhoError.visibility = View.GONE
            edHoTen.error = null
            val token = MyAppication.instance?.userLogin?.token
            val fullname = edHoTen.text.toString().trim()
            // cityId falls back to 0 when no city was resolved or picked.
            val cityId = if (city != null) city?.id!! else 0
            // Gender is sent exactly as shown: "Nam", "Nữ", or whatever userLogin.gender held.
            val gioiTinh = tvGioiTinh.text.toString().trim()
            val diaChi = edAddress.text.toString().trim()
            val phonenumber = edPhone.text.toString().trim()
            val yahoo = edYahoo.text.toString().trim()
            val skype = edSkype.text.toString().trim()
            val homepage = edWebsite.text.toString().trim()
            val birthday = tvNgaySinh.text.toString().trim()
            hideVK()

            makeApiRequest(
                ApiClient.getApiService(this).updateAccountInfo(
                    token!!,
                    cityId,
                    gioiTinh,
                    fullname,
                    diaChi,
                    phonenumber,
                    yahoo,
                    skype,
                    homepage,
                    birthday
                ), true
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply carrying a non-empty JSON "data" extra can change the city.
        if (requestCode == ChonTinhThanhActivity.CHON_TINH_THANH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val dataStr = data?.getStringExtra("data")
                if (!dataStr.isNullOrEmpty()) {

                    val cityData = Gson().fromJson(dataStr, City::class.java)
                    // Choosing the city already set returns early, e.g. id 5 picked again leaves
                    // city and label as they are.
                    if (city != null && city?.id == cityData.id) {
                        return
                    }

                    city = Gson().fromJson(dataStr, City::class.java)
                    tvThanhPho.text = city?.name
                }
            }
        }
    }

    /**
     * Shows the options as a dropdown popup anchored under view. The click handler writes gender
     * text by position rather than reading datas, so the popup only fits the gender choice.
     */
    private fun selectCategory(datas: List<String>, view: View) {
        // inflate the layout of the popup window
        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.popup_project_categories, null)

        val maxItem = 10

        val size: Int = datas.size
        // The height allows at most 10 rows of 40 dp plus 15 px, and the width is two thirds of
        // the screen; e.g. the two gender options give 80 dp plus 15 px.
        val itemSize = if (size > maxItem) maxItem else size
        val itemHeight = Utils.convertDpIntoPx(this, 40)

        // create the popup window
        val popupWindow = PopupWindow(
            popupView,
            resources.displayMetrics.widthPixels * 2 / 3,
            itemHeight * itemSize + 15,
            true // lets taps outside the popup also dismiss it
        )
        popupWindow.isTouchable = true
        popupWindow.isFocusable = true

        val mRecyclerViewCategory = popupView.findViewById<RecyclerView>(R.id.mRecyclerViewCategory)
        mRecyclerViewCategory.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCategory, false)
        val adapter = ProjectCategoryAdapter(this, datas.toTypedArray(), object : CustomAdapterListener{
            override fun clickItem(position: Int) {
                if (position == 0) {
                    tvGioiTinh.text = "Nam"
                } else {
                    tvGioiTinh.text = "Nữ"
                }
                popupWindow.dismiss()
            }
        })
        mRecyclerViewCategory.adapter = adapter

        // show the popup window
        popupWindow.showAsDropDown(view)

    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // Turns the spinner on for each request, whether it is an update or a detail fetch.
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        mSwipeRefreshLayout.isRefreshing = false
        // Any exception while handling a reply, such as a missing status field, is caught and
        // ignored after the spinner has already stopped.
        try {
            // Replies are told apart by url. An update-info reply shows a dialog chosen by its
            // status field, where 0 means success; any other reply is treated as the account
            // detail.
            if (url.contains("update-info")) {
                if (JSONObject(data).getInt("status") == 0) {
                    MFDialogFragment.newInstance(
                        getString(R.string.title_thong_bao),
                        "Đổi thông tin thành công",
                        getString(R.string.title_close),
                        ""
                    ).show(supportFragmentManager, "dialog")
                } else {
                    MFDialogFragment.newInstance(
                        getString(R.string.title_thong_bao),
                        "Lỗi đổi thông tin cá nhân, vui lòng kiểm tra lại dữ liệu và thử lại.",
                        getString(R.string.title_close),
                        ""
                    ).show(supportFragmentManager, "dialog")

                }

                // Refetches the account whether or not the update succeeded, so the stored profile
                // follows the server.
                makeApiRequest(
                    ApiClient.getApiService(this).getAccountDetail(
                        MyAppication.instance?.userLogin?.token
                    ), true
                )

            } else {
                // id, type and token are read before userLogin is replaced and are restored
                // afterwards, so the new object keeps them whatever the reply holds.
                val id = MyAppication.instance?.userLogin?.id
                val type = MyAppication.instance?.userLogin?.type
                val token = MyAppication.instance?.userLogin?.token
                MyAppication.instance?.userLogin = Gson().fromJson(data, UserLogin::class.java)
                MyAppication.instance?.userLogin?.id = id
                MyAppication.instance?.userLogin?.type = type
                MyAppication.instance?.userLogin?.token = token
                // Listeners on LoginEventsBus receive the refreshed user, while this screen's
                // views are not refilled from it.
                LoginEventsBus.getInstance().postLoginAction(MyAppication.instance?.userLogin!!)

            }
        } catch (e: Exception) {
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // Errors stop the spinner and show the message as a toast.
        mSwipeRefreshLayout.isRefreshing = false
        showToast(errorMessage)
    }


}
