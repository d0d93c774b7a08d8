/*
 * Shows the logged-in user's profile (phone, identity number details, bank details, referrer and
 * the front and back ID card images), all read from MyAppication.instance?.userLogin, and lets the
 * user replace both card images. Tapping a card area records the side in typeAnh and opens a
 * pick-image dialog; the chosen file path arrives in chooseImagePath, which stores it in
 * anhMatTruoc or anhMatSau and previews it. Either update button runs capNhatCMND, which uploads
 * both stored files in one multipart call. The overridden request callbacks reuse the
 * swipe-refresh spinner as a progress indicator and report the outcome.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.fragment.PickImageDialogFragment
import com.ralmeno.khonhadat.network.ApiClient
import com.ralmeno.khonhadat.network.ApiInterface

import java.io.File

import kotlin.math.roundToInt

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

class ThongTinCongTacVienActivity : BaseActivity() {
    /**
     * Side that the next picked image belongs to: 0 means front, and chooseImagePath treats any
     * other value as back; each card's click listener sets it before opening the dialog.
     */
    var typeAnh = 0
    /**
     * Local file paths of newly picked images, empty until picked; the server images loaded in
     * initUI are never copied here, so capNhatCMND needs both sides picked again.
     */
    var anhMatTruoc = ""
    var anhMatSau = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thong_tin_cong_tac_vien)

        initUI()
    }

    private fun initUI() {
        // Swipe is disabled so the layout only shows the spinner driven by startRequest,
        // getResponse and getError.
        val mSwipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout)
        mSwipeRefreshLayout.isEnabled = false

        val imvBack: ImageView = findViewById(R.id.imvBack)
        imvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        val mRecyclerViewTKNH: RecyclerView = findViewById(R.id.mRecyclerViewTKNH)
        mRecyclerViewTKNH.setLayoutManager(LinearLayoutManager(this))
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.mRecyclerViewTKNH),false);

        // Keep the ID card aspect ratio (85.6 x 53.98 mm)
        val layoutCMNDMatTruoc: RelativeLayout = findViewById(R.id.layoutCMNDMatTruoc)
        // The existing params object is changed in place. Example: 1080 px wide at density 3,
        // where 20 dp is 60 px, gives (1080 - 60) * 53.98 / 85.6 ≈ 643.2, rounded to 643 px.
        var layoutParams: ViewGroup.LayoutParams = layoutCMNDMatTruoc.getLayoutParams()
        layoutParams.height = ((resources.displayMetrics.widthPixels - Utils.convertDpIntoPx(this, 20f)) * 53.98 / 85.6).roundToInt()

        val layoutCMNDMatSau: RelativeLayout = findViewById(R.id.layoutCMNDMatSau)
        val layoutParamsMatSau: ViewGroup.LayoutParams = layoutCMNDMatSau.getLayoutParams()
        // Same height as the front card, so both sides render at equal size.
        layoutParamsMatSau.height = ((resources.displayMetrics.widthPixels - Utils.convertDpIntoPx(this, 20f)) * 53.98 / 85.6).roundToInt()

        // With no logged-in user these values are null, and the text views show empty text.
        val phone = MyAppication.instance?.userLogin?.phone
        val tvPhone : TextView = findViewById(R.id.tvPhone)
        tvPhone.text = phone

        val cmnd = MyAppication.instance?.userLogin?.identity
        val tvCMND : TextView = findViewById(R.id.tvCMND)
        tvCMND.text = cmnd

        val ngayCap = MyAppication.instance?.userLogin?.issuedDate
        val tvNgayCap : TextView = findViewById(R.id.tvNgayCap)
        tvNgayCap.text = ngayCap

        val noiCap = MyAppication.instance?.userLogin?.issuedPlace
        val tvNoiCap : TextView = findViewById(R.id.tvNoiCap)
        tvNoiCap.text = noiCap

        // Bank fields are overwritten only when non-empty, so otherwise the layout's own text
        // stays; values are trimmed before display.
        if(! MyAppication.instance?.userLogin?.bankName.isNullOrEmpty()) {
            val tvTenNH : TextView = findViewById(R.id.tvTenNH)
            tvTenNH.text = MyAppication.instance?.userLogin?.bankName?.trim()
        }

        if(! MyAppication.instance?.userLogin?.accountNumber.isNullOrEmpty()) {
            val tvTaiKhoan: TextView = findViewById(R.id.tvTaiKhoan)
            tvTaiKhoan.text = MyAppication.instance?.userLogin?.accountNumber?.trim()
        }

        if(! MyAppication.instance?.userLogin?.accountHolder.isNullOrEmpty()){
            val tvChuTK: TextView = findViewById(R.id.tvChuTK)
            tvChuTK.text = MyAppication.instance?.userLogin?.accountHolder?.trim()
        }

        if(! MyAppication.instance?.userLogin?.bankBrand.isNullOrEmpty()) {
            val tvChiNhanh: TextView = findViewById(R.id.tvChiNhanh)
            tvChiNhanh.text = MyAppication.instance?.userLogin?.bankBrand?.trim()
        }
        // Referrer fields are set only when a referrer object exists and the field is non-empty.
        if(MyAppication.instance?.userLogin?.refferalUser != null) {
            if(! MyAppication.instance?.userLogin?.refferalUser?.phone.isNullOrEmpty()){
                val tvSdtNguoiGioiThieu : TextView = findViewById(R.id.tvSdtNguoiGioiThieu)
                tvSdtNguoiGioiThieu.text = MyAppication.instance?.userLogin?.refferalUser?.phone
            }

            if(! MyAppication.instance?.userLogin?.refferalUser?.username.isNullOrEmpty()) {
                val tvNguoiGioiThieu: TextView = findViewById(R.id.tvNguoiGioiThieu)
                tvNguoiGioiThieu.text = MyAppication.instance?.userLogin?.refferalUser?.username
            }
        }
        // Shows the images already on the server without filling anhMatTruoc or anhMatSau.
        if(! MyAppication.instance?.userLogin?.identityImageFrontSide.isNullOrEmpty()) {
            Glide.with(this).load(MyAppication.instance?.userLogin?.identityImageFrontSide).into(findViewById<ImageView>(R.id.imvMatTruoc))
        }
        if(! MyAppication.instance?.userLogin?.identityImageBackSide.isNullOrEmpty()) {
            Glide.with(this).load(MyAppication.instance?.userLogin?.identityImageBackSide).into(findViewById<ImageView>(R.id.imvMatSau))
        }

        val layoutMatTruoc: RelativeLayout = findViewById(R.id.layoutCMNDMatTruoc)
        layoutMatTruoc.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Must be set before the dialog opens, because chooseImagePath reads it only when
                // the inherited camera or gallery flow returns a path.
                typeAnh = 0
                val pickImageDialog = PickImageDialogFragment.newInstance()
                pickImageDialog.setPickImageListener(object : PickImageDialogFragment.PickImageListener {
                    override fun chooseCamera() {
                        choosePhotoFromCamera()
                    }

                    override fun chooGallery() {
                        choosePhotoFromGallery()
                    }
                })
                pickImageDialog.show(supportFragmentManager, "pick")
            }
        })

        val layoutMatSau: RelativeLayout = findViewById(R.id.layoutCMNDMatSau)
        layoutMatSau.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Marks the back side; chooseImagePath sends any non-zero value to anhMatSau.
                typeAnh = 1
                val pickImageDialog = PickImageDialogFragment.newInstance()
                pickImageDialog.setPickImageListener(object : PickImageDialogFragment.PickImageListener {
                    override fun chooseCamera() {
                        choosePhotoFromCamera()
                    }

                    override fun chooGallery() {
                        choosePhotoFromGallery()
                    }
                })
                pickImageDialog.show(supportFragmentManager, "pick")
            }
        })

        val tvCapNhat: TextView = findViewById(R.id.tvCapNhat)
        tvCapNhat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both update buttons trigger the same upload.
                capNhatCMND()
            }
        })

        val tvCapNhat2: TextView = findViewById(R.id.tvCapNhat2)
        tvCapNhat2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                capNhatCMND()
            }
        })
    }

    private fun capNhatCMND() {
        // Upload runs only when both sides hold a picked path; if either is empty a notice dialog
        // asks for both images.
        if(anhMatTruoc.isNotEmpty() && anhMatSau.isNotEmpty()) {
            val file: File = File(anhMatTruoc)
            val body: MultipartBody.Part = MultipartBody.Part.createFormData("ImageFrontSide", file.name, RequestBody.create(MediaType.parse("image/*"), file))

            val file2: File = File(anhMatSau)
            val body2: MultipartBody.Part = MultipartBody.Part.createFormData("ImageBackSide", file2.name, RequestBody.create(MediaType.parse("image/*"), file2))

            val apiInterface: ApiInterface = ApiClient.getApiService(this)
            // The !! throws a NullPointerException if there is no logged-in user or no token.
            val token = MyAppication.instance?.userLogin?.token!!
            val call = apiInterface.uploadAnhCMND(token, body, body2)
            makeApiRequest(call, true)
        }else {
            val title = resources.getString(R.string.title_thong_bao)
            val notify = "Vui lòng chọn đầy đủ ảnh mặt trước và mặt sau"
            val close = resources.getString(R.string.title_close)
            MFDialogFragment.newInstance(title, notify, close, "")
                .show(supportFragmentManager, "dialog")
        }
    }

    override fun chooseImagePath(filePath : String) {
        super.chooseImagePath(filePath)

        // Routes the path by typeAnh; a later pick for the same side replaces the earlier path.
        if(typeAnh == 0) {
            anhMatTruoc =  filePath
            // Previews the local file in place of the server image.
            Glide.with(this).load(File(anhMatTruoc)).into(findViewById<ImageView>(R.id.imvMatTruoc))
        } else {
            anhMatSau = filePath
            Glide.with(this).load(File(anhMatSau)).into(findViewById<ImageView>(R.id.imvMatSau))
        }
    }

    /**
     * Handles every successful response on this screen without checking pathUrl; the upload is the
     * only request made here.
     */
    override fun getResponse(pathUrl: String, response: String, msgContent : String) {
        super.getResponse(pathUrl, response, msgContent)
        val mSwipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout)
        mSwipeRefreshLayout.isRefreshing = false
        // Expects a JSON object with a "msg" string; getString throws JSONException if the key is
        // missing, and JSONObject throws if the body is not JSON.
        val jsonObject = JSONObject(response)
        val msg = jsonObject.getString("msg")
        val title = resources.getString(R.string.title_thong_bao)
        val close = resources.getString(R.string.title_close)
        // The stored userLogin image URLs are not updated here.
        MFDialogFragment.newInstance(title, msg, close, "")
            .show(supportFragmentManager, "dialog")
    }

    override fun startRequest(pathUrl: String) {
        super.startRequest(pathUrl)
        val mSwipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout)
        // Spinner stays on until getResponse or getError turns it off.
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun getError(pathUrl: String, error: String, code: Int) {
        super.getError(pathUrl, error, code)
        val mSwipeRefreshLayout: SwipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout)
        mSwipeRefreshLayout.isRefreshing = false
        // Shows a generic error toast; the error text and code are only passed to the superclass.
        showToast(resources.getString(R.string.title_load_data_error))
    }
}
