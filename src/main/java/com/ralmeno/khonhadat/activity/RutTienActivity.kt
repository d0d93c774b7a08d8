/*
 * Withdrawal screen that fills in the user's saved bank details, lets them pick a bank, ask for an
 * OTP and submit a withdrawal. Every network call goes through makeApiRequest from BaseActivity.
 * The results come back through startRequest, getResponse and getError, which turn the refresh
 * spinner on and off and pick a handler by the request URL. The selected bank lives in the bank
 * field, which is set either from the saved profile or from the picker popup. The picker reads the
 * bank list cached on MyAppication.instance, and a submit only goes out after checkInput passes.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.BankAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.MoneyTextWatcher
import com.ralmeno.khonhadat.model.CategoryItem2
import com.ralmeno.khonhadat.network.ApiClient
import java.text.ParseException
import kotlinx.android.synthetic.main.activity_rut_tien.*
import org.json.JSONObject

class RutTienActivity : BaseActivity() {

    /**
     * Selected bank, or null until a saved bank name matches a cached entry or the user picks one.
     * checkInput rejects null, and the withdraw call relies on bank.id being set.
     */
    var bank : CategoryItem2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rut_tien)

        initUI()
    }

    private fun initUI(){
        imvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        // The swipe layout only serves as a loading indicator, so the pull gesture is disabled and
        // the request callbacks set isRefreshing instead.
        mSwipeRefreshLayout.setEnabled(false);

        edSoTien.addTextChangedListener(MoneyTextWatcher(edSoTien))

        tvAmount.setText(Utils.getPriceFormatter().format(MyAppication.instance?.userLogin?.money))

        // A saved bank name locks the label and is matched by value against the cached list. If
        // nothing matches, bank stays null.
        if(!MyAppication.instance?.userLogin?.bankName.isNullOrEmpty()){
            tvNganHang.text = MyAppication.instance?.userLogin?.bankName
            tvNganHang.isEnabled = false
            bank = MyAppication.instance?.lsBanks?.firstOrNull { it.value == MyAppication.instance?.userLogin?.bankName }
        }

        if(!MyAppication.instance?.userLogin?.bankBrand.isNullOrEmpty()){
            edChiNhanh.setText(MyAppication.instance?.userLogin?.bankBrand)
            // Turning off focus stops keyboard editing of a saved value while still showing it.
            edChiNhanh.isFocusable = false
        }

        if(!MyAppication.instance?.userLogin?.accountHolder.isNullOrEmpty()){
            edTenTaiKhoan.setText(MyAppication.instance?.userLogin?.accountHolder)
            edTenTaiKhoan.isFocusable = false
        }

        if(!MyAppication.instance?.userLogin?.accountNumber.isNullOrEmpty()){
            edSoTaiKhoan.setText(MyAppication.instance?.userLogin?.accountNumber)
            edSoTaiKhoan.isFocusable = false
        }

        tvNganHang.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // With an empty cache the list is fetched first, and getResponse opens the picker
                // once it arrives. Otherwise the picker opens at once, anchored under the balance
                // view.
                if(MyAppication.instance?.lsBanks!!.isEmpty()) {
                    makeApiRequest(
                        ApiClient.getApiService(this@RutTienActivity).getBanks(),
                        true
                    )
                }else{
                    selectCategory(MyAppication.instance?.lsBanks?.map { it.value!! }!!, tvAmount)
                }
            }
        })

        tvHoanThanh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(checkInput()) {


                    val bankBrand: String = edChiNhanh.getText().toString().trim()
                    val accountHolder : String = edTenTaiKhoan.getText().toString().trim()
                    val accountNumber : String = edSoTaiKhoan.getText().toString().trim()
                    // checkInput has already parsed this same text with the same formatter, so
                    // here it only needs converting to a Long amount.
                    val money = Utils.getPriceFormatter().parse(edSoTien.getText().toString().trim())
                        .toLong()
                    val otp : String = edMaOTP.getText().toString().trim()

                    // The keyboard is hidden before the request so the result dialog is not
                    // covered.
                    hideVK()

                    makeApiRequest(
                        ApiClient.getApiService(this@RutTienActivity).withdraw(
                            MyAppication.instance?.userLogin?.token!!,
                            money,otp,bank?.id!!,
                            accountHolder,accountNumber,bankBrand
                        ),
                        true
                    )
                }
            }
        })

        tvLayMaOTP.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                makeApiRequest(
                    ApiClient.getApiService(this@RutTienActivity).getOTP(
                        MyAppication.instance?.userLogin?.token!!
                    ),
                    true
                )
            }
        })

        imvList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var intent = Intent(this@RutTienActivity, DanhSachRutTienActivity::class.java)
                startActivity(intent)
            }
        })

    }

    private fun selectCategory(datas : List<String>,view : View){
        val popupWindowCategory: PopupWindow
        val inflaterCategory = LayoutInflater.from(this)
        val mView = inflaterCategory!!.inflate(R.layout.popup_project_categories, null)

        // The popup is two thirds of the screen wide and has one 50 dp row per bank plus 15 px.
        // For example, on a 1080 px screen with 4 banks and a 50 dp row of 100 px, that gives 720
        // × 415 px.
        var numItem = datas.size
        val mWidth = resources.displayMetrics.widthPixels * 2 / 3
        val mHeight = Utils.convertDpIntoPx(this, 50) * numItem + 15
        popupWindowCategory = PopupWindow(mView, mWidth, mHeight, true)

        popupWindowCategory!!.isTouchable = true
        popupWindowCategory!!.isFocusable = true

        val mRecyclerViewCategory = mView.findViewById(R.id.mRecyclerViewCategory) as RecyclerView
        mRecyclerViewCategory.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewCategory, false)
        mRecyclerViewCategory.adapter = BankAdapter(this, datas.toTypedArray(), object : CustomAdapterListener {

            override fun clickItem(position: Int) {
                // The position indexes lsBanks directly, which works because datas was mapped from
                // lsBanks in the same order.
                bank = MyAppication.instance?.lsBanks?.get(position)
                tvNganHang.text = bank?.value
                tvNganHangError.visibility = View.GONE

                // The popup is dismissed only after bank, the label and the error view are
                // updated, so checkInput sees the new choice.
                popupWindowCategory!!.dismiss()
            }
        })

        popupWindowCategory!!.showAsDropDown(view)
    }

    /**
     * Runs every check instead of stopping at the first failure, so all error messages show at
     * once. Returns true only when each field passes.
     */
    @Throws(ParseException::class)
    fun checkInput(): Boolean {

        var isValid = true

        if (bank == null) {
            isValid = false

            tvNganHangError.visibility = View.VISIBLE
        }else{
            tvNganHangError.visibility = View.GONE
        }

        if (edChiNhanh.getText().toString().trim().isEmpty()) {
            isValid = false
            edChiNhanh.error = "Bạn chưa nhập chi nhánh ngân hàng"
        } else {
            edChiNhanh.error = null
        }

        if (edTenTaiKhoan.getText().toString().trim().isEmpty()) {
            isValid = false
            edTenTaiKhoan.error = "Bạn chưa nhập chủ tài khoản"
        } else {
            edTenTaiKhoan.error = null
        }

        if (edSoTien.getText().toString().trim().isEmpty()) {
            isValid = false
            edSoTien.error = "Số tiền rút từ 50 nghìn đến 10 triệu"
        } else {
            val money = Utils.getPriceFormatter().parse(edSoTien.getText().toString().trim()).toLong()

            // The bounds are inclusive: 49,999 fails, while 50,000 and 10,000,000 pass.
            if(money < 50000 || money > 10000000) {
                isValid = false
                edSoTien.error = "Số tiền rút từ 50 nghìn đến 10 triệu"
            }else{
                edSoTien.error = null
            }
        }

        if (edMaOTP.getText().toString().trim().isEmpty()) {
            isValid = false
            edMaOTP.error = "Bạn chưa nhập mã OTP"
        } else {
            edMaOTP.error = null
        }

        return isValid
    }

    /**
     * The spinner starts for every request, whether it is the bank list, the OTP or the
     * withdrawal.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        mSwipeRefreshLayout.isRefreshing = false

        // Requests are routed by URL suffix or substring, so these checks have to match the
        // endpoints the API service uses.
        if (url.endsWith("api/bank-list")) {
            val type = object : TypeToken<List<CategoryItem2>>() {

            }.getType()
            val banks = Gson().fromJson<List<CategoryItem2>>(data, type)

            // Clearing before addAll replaces the shared cache instead of appending duplicates on
            // a repeated fetch.
            MyAppication.instance?.lsBanks?.clear()
            MyAppication.instance?.lsBanks?.addAll(banks)

            // Show the bank picker once the list has been loaded
            if(!MyAppication.instance?.lsBanks.isNullOrEmpty()){
                selectCategory(MyAppication.instance?.lsBanks?.map { it.value!! }!!, tvAmount)
            }
        }else if(url.contains("account/get-otp")){
            JSONObject(data).getInt("status")
            // The server message is shown in a dialog whatever the status is.
            val msg = JSONObject(data).getString("msg")

            MFDialogFragment.newInstance(
                getString(R.string.title_thong_bao),
                msg,
                getString(R.string.title_close),
                ""
            ).show(supportFragmentManager, "dialog");

        }else {
            // This branch handles every other URL, which in this screen means the withdrawal
            // response.
            JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")

            MFDialogFragment.newInstance(
                getString(R.string.title_thong_bao),
                msg,
                getString(R.string.title_close),
                ""
            ).show(supportFragmentManager, "dialog");
        }
    }

    /**
     * Any failure stops the spinner and shows one generic toast. The URL and code go only to the
     * base class.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        mSwipeRefreshLayout.isRefreshing = false

        showToast(getString(R.string.title_load_data_error))
    }
}
