/*
 * Lets a signed-in user send a support request made of a title and a body. initUI wires three
 * taps: the avatar opens the login or member screen, back leaves, and submit validates with
 * checkInput before calling the support endpoint with the user's token. The request hooks drive
 * the refresh spinner: startRequest turns it on, and getResponse or getError turns it off. A
 * status of 0 shows the server's message in a dialog that closes the screen. Any other status
 * shows the same message but keeps the form open for editing.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_gui_hotro.*
import org.json.JSONObject

class GuiHoTroActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gui_hotro)
        initUI()
    }

    /**
     * Reloads the avatar each time the screen comes back, for example after returning from
     * LoginActivity or MemberActivity. It only changes the image and leaves the visibility set in
     * initUI untouched.
     */
    override fun onResume() {
        super.onResume()
        if (!MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            Glide.with(this).load(MyAppication.instance?.userLogin?.avatar).into(imvAvatar)
        } else {
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        }
    }

    private fun initUI() {
        // Swiping is disabled, so this layout serves only as a progress indicator switched by the
        // request hooks.
        mSwipeRefreshLayout.isEnabled = false

        if (!MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.instance?.userLogin?.avatar).into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        }

        // Whether the user is signed in is checked at tap time: a null userLogin goes to
        // LoginActivity, otherwise to MemberActivity.
        imvAvatar.setOnClickListener{
            if (MyAppication.instance?.userLogin == null){
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, MemberActivity::class.java)
                startActivity(intent)
            }
        }


        // Quay lại trang trước
        imvBack.setOnClickListener {
            onBackPressed()
        }


        // Xử lý sự kiện click hoàn thành
        tvHoanThanh.setOnClickListener {
            // Values are trimmed the same way checkInput tests them, so a field holding only
            // spaces never reaches the request. A user signed out since the screen opened is sent
            // to log in.
            if (MyAppication.instance?.userLogin == null) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else if (checkInput()){
                val tieude = edTieuDe.text.toString().trim()
                val noidung = edNoiDung.text.toString().trim()
                hideVK()
                val apiService = ApiClient.getApiService(this)
                // This branch runs only when userLogin is non-null, and the token itself is
                // asserted non-null with !!.
                makeApiRequest(apiService.support(MyAppication.instance?.userLogin?.token!!,
                    tieude, noidung), true)
            }
        }
    }

    //check validate nội dung
    fun checkInput() : Boolean{
        // Both fields are always checked, so one tap marks every blank field at once. For example,
        // a title of "   " and an empty body return false with two errors. A field that passes has
        // its earlier error cleared.
        var status = true
        if (edTieuDe.text.trim().isEmpty()){
            edTieuDe.error = "Vui lòng nhập tiêu đề"
            status = false
        } else{
            edTieuDe.error = null
        }
        if (edNoiDung.text.trim().isEmpty()){
            edNoiDung.error = "Vui lòng nhập nội dung"
            status = false
        } else {
            edNoiDung.error = null
        }

        return status
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true

    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        mSwipeRefreshLayout.isRefreshing = false
        // The whole body is parsed for each key, and getInt and getString throw if a key is
        // missing.
        val status = JSONObject(data).getInt("status")
        val msg = JSONObject(data).getString("msg")

        if (status == 0){
            val fragment = MFDialogFragment.newInstance(getString(R.string.title_thong_bao),
                msg, getString(R.string.title_close), "")
            // Both buttons call finish, so after a successful send the screen closes whichever one
            // is tapped.
            fragment.setESDialogFragmentListener(object :
                MFDialogFragment.MFDialogFragmentListener {
                override fun positiveClick() {
                    finish()
                }

                override fun negativeClick() {
                    finish()
                }

            })
            fragment.show(supportFragmentManager, "dialog")

        }else {
            MFDialogFragment.newInstance(getString(R.string.title_thong_bao),
                msg, getString(R.string.title_close), "").show(supportFragmentManager, "dialog")
        }
    }

    /**
     * The server's errorMessage and code are not shown; the user sees a fixed error string.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        mSwipeRefreshLayout.isRefreshing = false
        showToast(getString(R.string.title_load_data_error))
    }


}
