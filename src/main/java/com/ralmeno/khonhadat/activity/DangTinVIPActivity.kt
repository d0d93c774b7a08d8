/*
 * Lets the user pay to promote one listing as VIP or Siêu VIP for a chosen number of days, or to
 * activate the CTV VIP option for it. The listing id and name arrive as intent extras, and an
 * optional type extra preselects a tab by simulating a click on it. The tab handlers set `type`
 * and restyle the tabs, the days field keeps a running total at 5000 per day, and the finish
 * button validates the input before sending dangTinVIP with the id, days and type. The
 * BaseActivity callback overrides at the end show and hide the loading overlay and report results
 * in a dialog; closing the dialog after a status-0 reply finishes the screen and raises the shared
 * refresh flag.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View

import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.network.ApiClient

import kotlinx.android.synthetic.main.activity_dang_tin_vip.*

import org.json.JSONObject

class DangTinVIPActivity : BaseActivity() {
    /**
     * 0 selects VIP and 1 selects Siêu VIP; the value is sent unchanged to dangTinVIP, and
     * checkInput uses it to word its error.
     */
    var type = 0

    companion object {
        enum class LOAITIN { vip, sieuvip }

        val RAO_VAT_ID_TAG = "rvid"
        val RAO_VAT_NAME_TAG = "rvname"
        val RAO_VAT_TYPE_TAG = "rvtype"
        /**
         * Set to true only when the dialog after a status-0 response is closed; it lives in the
         * companion, so it outlives this activity instance.
         */
        var refresh = false
    }

    var raovatId: Int = 0
    var raovatName: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dang_tin_vip)
        initUI()

    }

    /**
     * Joins the four parts and colors ss2 and ss4 red using cumulative lengths; with ss1 = "Để
     * đăng tin " (12 chars) and ss2 = "Rao vặt VIP", red covers offsets 12 to 23.
     */
    fun settextPhiNgay(ss1: String, ss2: String, ss3: String, ss4: String) {
        val ss = ss1 + ss2 + ss3 + ss4
        val spannable = SpannableString(ss)
        spannable.setSpan(
            ForegroundColorSpan(Color.RED),
            ss1.length,
            ss1.length + ss2.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(Color.RED),
            ss1.length + ss2.length + ss3.length,
            ss1.length + ss2.length + ss3.length + ss4.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvPhiNgay.text = spannable
    }

    private fun initUI() {
        tvName.setOnClickListener {
            var intent = Intent(this@DangTinVIPActivity, DetailHomeActivity::class.java)
            intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, raovatId)
            startActivity(intent)
        }
        imvBack.setOnClickListener {
            onBackPressed()
        }
       tvSoTienTrongTK.text =
            Utils.getPriceFormatter().format(MyAppication.getInstance()?.userLogin?.money) + " đ"
       // Matches the VIP tab's text because `type` starts at 0.
       settextPhiNgay(
            "Để đăng tin ",
            "Rao vặt VIP",
            " bạn sẽ mất ",
            "5.000 đ/ngày"
        )
       tvVIP.setOnClickListener {
            type = 0
           tvVIP.setTextColor(resources.getColor(R.color.colorPrimary))
           tvSieuVIP.setTextColor(resources.getColor(R.color.text_color))
           tvCTVVIP.setTextColor(resources.getColor(R.color.text_color))
           viewVIP.setBackgroundResource(R.color.colorPrimary)
           viewSieuVIP.setBackgroundResource(android.R.color.transparent)
            viewCTVVIP.setBackgroundResource(android.R.color.transparent)
            tvTinMuonDang.text = "Tin rao vặt bạn muốn đăng Vip"
            settextPhiNgay(
                "Để đăng tin ",
                "Rao vặt VIP",
                " bạn sẽ mất ",
                "5.000 đ/ngày"
            )
        }
        tvSieuVIP.setOnClickListener {
            type = 1
           tvSieuVIP.setTextColor(resources.getColor(R.color.colorPrimary))
           tvVIP.setTextColor(resources.getColor(R.color.text_color))
           tvCTVVIP.setTextColor(resources.getColor(R.color.text_color))
           viewSieuVIP.setBackgroundResource(R.color.colorPrimary)
           viewVIP.setBackgroundResource(android.R.color.transparent)
            viewCTVVIP.setBackgroundResource(android.R.color.transparent)
            tvTinMuonDang.text = "Tin rao vặt bạn muốn đăng Siêu Vip"
            settextPhiNgay(
                "Để đăng tin ",
                "Rao vặt Siêu VIP",
                " bạn sẽ mất ",
                "5.000 đ/ngày"
            )
        }

        // Unlike the other two tabs, this one changes neither `type` nor the styling; each tap
        // sends an activation request for the listing at once.
        tvCTVVIP.setOnClickListener {
            makeApiRequest(
                ApiClient.getApiService(this).kichhoatCTVVIP(
                    MyAppication.getInstance()?.userLogin?.token!!,
                    raovatId
                ), true
            )


        }
        // `!!` throws when the extras bundle is absent, and the name line also throws when the
        // name extra is missing; a missing id extra yields 0.
        raovatId = intent?.extras?.getInt(RAO_VAT_ID_TAG)!!
        raovatName = intent?.extras?.getString(RAO_VAT_NAME_TAG)!!
        Utils.Log("loai tin: " + intent?.extras?.get(RAO_VAT_TYPE_TAG))
        if (intent?.extras?.get(RAO_VAT_TYPE_TAG) != null) {
            // the incoming listing type is offset by 2 from this screen's type
            this.type = getIntent()?.extras?.getInt(RAO_VAT_TYPE_TAG)!! - 2
            // Example: extra 2 gives type 0 and selects VIP, and extra 3 gives type 1 and selects
            // Siêu VIP; any other value keeps the shifted number in `type` and clicks no tab.
            if (this.type == 0)
            tvVIP.performClick()
            else
                if (this.type == 1)
                    tvSieuVIP.performClick()
        }
       tvName.text = raovatName
        edSoNgay.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Clearing the field leaves the last total on screen; "10" yields 10 × 5000 =
                // 50000 đ. Non-digit text makes parseInt throw.
                if (edSoNgay.text.trim().isNotEmpty()) {

                    val count = Integer.parseInt(edSoNgay.text.toString().trim())

                    tvTongChiPhi.text =
                        Utils.getPriceFormatter().format(count * 5000) + " đ"
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

       tvHoanThanh.setOnClickListener {
            // checkInput runs first, so the parseInt below only sees a non-empty value of at least
            // 7.
            if (checkInput()) {
                hideVK()


                makeApiRequest(
                    ApiClient.getApiService(this).dangTinVIP(
                        MyAppication.getInstance()?.userLogin?.token!!,
                        raovatId,
                        Integer.parseInt(edSoNgay.text.toString().trim()),
                        type
                    ), true
                )

            }
        }
    }

    /**
     * Empty input gets an error naming the current tier, values below 7 are rejected ("6" fails,
     * "7" passes), and success clears any earlier error; non-numeric text makes toInt throw.
     */
    fun checkInput(): Boolean {
        if (edSoNgay.text.toString().trim().length == 0) {
            var type_ = "VIP"
            if (type != 0) type_ = "Siêu VIP"
            edSoNgay.error = "Vui lòng nhập số ngày đăng $type_"
            return false
        }
        if (edSoNgay.text.toString().trim().toInt() < 7) {
            edSoNgay.error = "Số ngày đăng phải lớn hơn hoặc bằng 7"
            return false
        }
        edSoNgay.error = null
        return true
    }


    /**
     * Shows the loading overlay for the duration of the request; getResponse and getError hide it.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
       loadingDialog.visibility = View.VISIBLE

    }

    /**
     * The reply must hold an int "status" and a string "msg"; if either is missing or the JSON is
     * malformed, the catch shows a generic retry dialog instead.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
       loadingDialog.visibility = View.GONE
        try {
            val status = JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")
            // Only status 0 attaches the listener, so only then does closing the dialog finish the
            // screen; other statuses show msg and leave the screen open for another try.
            if (status == 0) {
                val title = getString(R.string.title_thong_bao)
                val cancel = getString(R.string.title_close)
                val newFragment = MFDialogFragment.newInstance(title, msg, cancel, "")
                newFragment.setESDialogFragmentListener(object : MFDialogFragment.MFDialogFragmentListener {
                    override fun negativeClick() {
                        finish()
                        refresh = true
                    }

                    override fun positiveClick() {
                        finish()
                        refresh = true
                    }
                })
                newFragment.show(supportFragmentManager, "dialog")
            } else {

                val title = getString(R.string.title_thong_bao)
                val cancel = getString(R.string.title_close)
                val newFragment = MFDialogFragment.newInstance(title, msg, cancel, "")
                newFragment.show(supportFragmentManager, "dialog")

            }
        } catch (e: Exception) {
            val title = getString(R.string.title_thong_bao)
            val cancel = getString(R.string.title_close)
            val newFragment = MFDialogFragment.newInstance(title, "Có lỗi xảy ra, vui lòng thử lại", cancel, "")
            newFragment.show(supportFragmentManager, "dialog")
        }

    }

    /**
     * Network or HTTP failures hide the overlay and show the message as a toast, with no dialog
     * and no change to refresh.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
       loadingDialog.visibility = View.GONE
        showToast(errorMessage)
    }
}
