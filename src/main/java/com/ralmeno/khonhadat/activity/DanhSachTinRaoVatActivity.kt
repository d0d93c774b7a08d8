/*
 * Shows a paged list of the user's classified listings, fetched from the API and filtered by a
 * listing type taken from the launching intent and by values returned from the filter screen.
 * searchAll builds a request from the current fields and passes it to makeApiRequest of
 * BaseActivity. Results come back through startRequest, getResponse and getError, which tell the
 * delete, restore and up-top actions apart by URL. Each reset path clears lsTinRao, notifies the
 * adapter, sets pagenumber to 1 and asks for page 1, while the scroll listener only adds the next
 * page.
 */
package com.ralmeno.khonhadat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.DanhSachTinRaoVatAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.DanhSachTinRaoListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.OnVerticalScrollListener
import com.ralmeno.khonhadat.model.DSTinRao
import com.ralmeno.khonhadat.model.DSTinRaoResult
import com.ralmeno.khonhadat.network.ApiClient

import kotlinx.android.synthetic.main.activity_danh_sach_tin_rao_vat.*

import org.json.JSONObject

class DanhSachTinRaoVatActivity : BaseActivity() {
    /**
     * Gate for the scroll listener: getResponse sets it true only when the server's total is
     * larger than the number of rows held, and every reset sets it false.
     */
    var isLoadmore = false
    /**
     * The same list instance is handed to the adapter and indexed by the row callbacks, so it is
     * changed in place and each change is followed by notifyDataSetChanged.
     */
    val lsTinRao = arrayListOf<DSTinRao>()
    /**
     * Only a default; initUI replaces it with the intent's type extra before the first request.
     */
    var loaitin = LIST_LOAI_TIN[0]
    /**
     * Overwritten in initUI by the first entry of list_loai_tin_status_value, and later by the
     * filter screen's result.
     */
    var loaiTinStatus = "all"
    var loaiGD = ""
    var loaiBDS = ""
    var keyWord = ""

    /**
     * Starts at 1. Each reset puts it back to 1, and the scroll listener raises it by one per
     * extra page of pagesize rows.
     */
    var pagenumber = 1
    val pagesize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_danh_sach_tin_rao_vat)
        initUI()
    }

    override fun onResume() {
        super.onResume()
        // The flag is a shared static on DangTinVIPActivity. When another screen has set it, this
        // screen reloads from page 1 on return and clears the flag so the reload happens once.
        if (DangTinVIPActivity.refresh) {
            DangTinVIPActivity.refresh = false
            pagenumber = 1
            isLoadmore = false
            lsTinRao.clear()
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            searchAll(true)
        }
    }

    private fun initUI() {
        // The !! throws if the activity was started without the type extra, so every caller must
        // supply it.
        loaitin = intent?.extras?.getString(LOAI_TIN_TAG)!!
        // Any value other than the first three entries, including "expired", gets the expired
        // title.
        when (loaitin) {
            LIST_LOAI_TIN[0] -> {
                tvTitle.text = "Tin rao vặt"
            }
            LIST_LOAI_TIN[1] -> {
                tvTitle.text = "Tin rao vặt VIP"
            }
            LIST_LOAI_TIN[2] -> {
                tvTitle.text = "Tin rao vặt Siêu VIP"
            }
            else -> {
                tvTitle.text = "Tin rao vặt hết hạn"
            }
        }
        loaiTinStatus = resources.getStringArray(R.array.list_loai_tin_status_value)[0]
        // The avatar is shown only for a logged-in user whose avatar is non-empty. Otherwise the
        // view is hidden, though the placeholder is still loaded into it.
        if (MyAppication.instance?.userLogin != null && !MyAppication.instance?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this)
                .load(MyAppication.instance?.userLogin?.avatar)
                .into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this)
                .load(R.drawable.ic_user)
                .into(imvAvatar)
        }
        imvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        imvFillter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@DanhSachTinRaoVatActivity, LocTinDangActivity::class.java)
                // The chosen filter values come back through onActivityResult under FILTER_CODE.
                startActivityForResult(intent, LocTinDangActivity.FILTER_CODE)
            }
        })
        mRecyclerViewNews.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewNews, false)
        // The adapter gets loaitin so rows can vary by listing type. Every callback reads
        // lsTinRao[position], so positions must match the list's current contents.
        mRecyclerViewNews.adapter = DanhSachTinRaoVatAdapter(this, loaitin, lsTinRao, object : DanhSachTinRaoListener {
            override fun clickItem(position: Int) {
                val intent = Intent(this@DanhSachTinRaoVatActivity, DetailHomeActivity::class.java)
                intent.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsTinRao[position].id)
                startActivity(intent)
            }

            override fun clickDangTinVIP(position: Int) {
                val intent = Intent(this@DanhSachTinRaoVatActivity, DangTinVIPActivity::class.java)
                intent.putExtra(DangTinVIPActivity.RAO_VAT_ID_TAG, lsTinRao[position].id)
                intent.putExtra(DangTinVIPActivity.RAO_VAT_NAME_TAG, lsTinRao[position].name)
                startActivity(intent)
            }

            override fun clickCapNhatLenDau(position: Int) {
                // The up-top request is sent only from the positive button; the negative button
                // does nothing.
                val dialog = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), "Bạn có chắc chắn cập nhật tin rao vặt này không?", "Cập nhật", "Hủy")
                dialog.setESDialogFragmentListener(object : MFDialogFragment.MFDialogFragmentListener {
                    override fun positiveClick() {
                        // Needs a logged-in user with a token and a row with an id; the !!
                        // operators throw otherwise. The result is handled by the up-top branch of
                        // getResponse.
                        makeApiRequest(ApiClient.getApiService(this@DanhSachTinRaoVatActivity).capNhanLenDau(MyAppication.instance?.userLogin?.token!!, lsTinRao[position].id!!), true)
                    }

                    override fun negativeClick() {}
                })
                dialog.show(supportFragmentManager, "dialog")
            }

            override fun clickSuaTin(position: Int) {
                val intent = Intent(this@DanhSachTinRaoVatActivity, EditTinRaoVatActivity::class.java)
                // The row is passed as the text produced by DSTinRao.toString, so the edit screen
                // has to read that format.
                intent.putExtra(EditTinRaoVatActivity.TIN_RAO_TAG, lsTinRao[position].toString())
                startActivity(intent)
            }

            override fun clickXoaTin(position: Int) {
                val dialog = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), "Bạn muốn xóa tin rao vặt này", "Xóa", "Hủy")
                dialog.setESDialogFragmentListener(object : MFDialogFragment.MFDialogFragmentListener {
                    override fun positiveClick() {
                        // On success, getResponse shows the server message and reloads the list
                        // from page 1.
                        makeApiRequest(ApiClient.getApiService(this@DanhSachTinRaoVatActivity).xoaTinDang(MyAppication.instance?.userLogin?.token!!, lsTinRao[position].id!!), true)
                    }

                    override fun negativeClick() {}
                })
                dialog.show(supportFragmentManager, "dialog")
            }

            override fun clickRestore(position: Int) {
                val dialog = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), "Bạn có chắc chắn khôi phục tin rao vặt này không?", "Khôi phục", "Hủy")
                dialog.setESDialogFragmentListener(object : MFDialogFragment.MFDialogFragmentListener {
                    override fun positiveClick() {
                        // Its URL contains api/account/restore, so getResponse handles it like
                        // delete and up-top.
                        makeApiRequest(ApiClient.getApiService(this@DanhSachTinRaoVatActivity).restoreTinRao(MyAppication.instance?.userLogin?.token!!, lsTinRao[position].id!!), true)
                    }

                    override fun negativeClick() {}
                })
                dialog.show(supportFragmentManager, "dialog")
            }
        })
        mRecyclerViewNews.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : " + isLoadmore)
                // After the last page, isLoadmore is false, so further bottom events send nothing.
                if (isLoadmore) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    pagenumber++
                    layoutLoading.visibility = View.VISIBLE
                    searchAll(false)
                }
            }
        })
        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh drops all loaded pages and starts again from the first.
                pagenumber = 1
                isLoadmore = false
                lsTinRao.clear()
                mRecyclerViewNews.adapter?.notifyDataSetChanged()
                searchAll(true)
            }
        })
        btnRetry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Retries the current pagenumber without clearing, so a failed later page is asked
                // for again and appended.
                searchAll(true)
            }
        })
        // This first load already brings the latest list, so a pending refresh is dropped; else
        // onResume would load it a second time and every row would show twice.
        DangTinVIPActivity.refresh = false
        searchAll(true)
    }

    private fun searchAll(showLoading: Boolean) {
        // The token uses toString, so with no logged-in user the text "null" is sent instead of
        // throwing.
        makeApiRequest(ApiClient.getApiService(this).getDsTinRaoVat(MyAppication.instance?.userLogin?.token.toString(), loaiTinStatus, loaitin, keyWord, loaiGD, loaiBDS, pagenumber, pagesize), showLoading)
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // The refresh spinner doubles as the loading indicator for every request, including the
        // mutating ones.
        mSwipeRefreshLayout.setRefreshing(true)
        tvNoDta.visibility = View.GONE
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        layoutLoading.visibility = View.GONE
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.setRefreshing(false)
        // Delete, restore and up-top are told apart from list loads only by substrings of the
        // request URL.
        if (url.contains("delete-real-estate") || url.contains("api/account/restore") || url.contains("api/account/up-top")) {
            val status = JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")
            // Status 0 is treated as success: the list reloads from page 1 to show the change. Any
            // other status shows msg in a dialog with an empty second button.
            if (status == 0) {
                showToast(msg)
                pagenumber = 1
                isLoadmore = false
                lsTinRao.clear()
                mRecyclerViewNews.adapter?.notifyDataSetChanged()
                searchAll(true)
            } else {
                val dialog = MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "")
                dialog.show(supportFragmentManager, "dialog")
            }
        } else {
            try {
                // Each list response appends its rows. For example, with a total of 45, page 1
                // leaves 20 < 45 and page 2 leaves 40 < 45, so loading continues; page 3 leaves
                // 45, which sets isLoadmore to false.
                val itemsBean = Gson().fromJson(data, DSTinRaoResult::class.java)
                if (itemsBean.data != null) {
                    lsTinRao.addAll(itemsBean.data!!)
                }
                mRecyclerViewNews.adapter?.notifyDataSetChanged()
                // If total is absent, the !! throws into the catch below and isLoadmore keeps the
                // false value it was given before the request, so paging stops.
                isLoadmore = itemsBean.total!! > lsTinRao.size
            } catch (ex: Exception) {
                Utils.Log("project fragment ex: " + ex.message)
            }
            // Checked even after a parse failure, so an empty list still shows the no-data text.
            if (lsTinRao.isEmpty()) {
                tvNoDta.visibility = View.VISIBLE
            } else {
                tvNoDta.visibility = View.GONE
            }
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // A failed delete only shows a toast. Every other URL, including restore and up-top, shows
        // the full error layout with the retry button.
        if (url.contains("delete-real-estate")) {
            showToast(errorMessage)
        } else {
            layout_error.visibility = View.VISIBLE
            tvErrorMessage.text = errorMessage
            // A 500 replaces the server's text with the generic load-error string.
            if (code == 500) {
                tvErrorMessage.text = getString(R.string.title_load_data_error)
            }
            layoutLoading.visibility = View.GONE
            tvNoDta.visibility = View.GONE
        }
        mSwipeRefreshLayout.setRefreshing(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled filter screen or a missing extras bundle leaves the current filters and list
        // unchanged.
        if (requestCode == LocTinDangActivity.FILTER_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                // Each !! throws if the filter screen left out that extra, so all four must be
                // returned.
                loaiTinStatus = data.getStringExtra(LocTinDangActivity.LOAI_TIN_TAG)!!
                loaiGD = data.getStringExtra(LocTinDangActivity.LOAI_GIAO_DICH_TAG)!!
                loaiBDS = data.getStringExtra(LocTinDangActivity.LOAI_BDS_TAG)!!
                keyWord = data.getStringExtra(LocTinDangActivity.KEYWORD_TAG)!!
                Utils.Log("loai tin: $loaiTinStatus")
                Utils.Log("loaiGD: $loaiGD")
                Utils.Log("loaiBDS: $loaiBDS")
                Utils.Log("keyword: $keyWord")
                pagenumber = 1
                isLoadmore = false
                lsTinRao.clear()
                mRecyclerViewNews.adapter?.notifyDataSetChanged()
                searchAll(true)
            }

        }
    }

    companion object {
        /**
         * Sent as loaitin to the list request and compared with the intent's type extra in initUI.
         */
        val LIST_LOAI_TIN = arrayListOf("avtive", "vip", "sieuvip", "expired")
        /**
         * Key of the intent extra that initUI reads to choose the listing type.
         */
        val LOAI_TIN_TAG = "type"
    }
}
