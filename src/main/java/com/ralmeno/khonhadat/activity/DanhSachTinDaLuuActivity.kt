/*
 * Shows the signed-in user's saved listings as a paged list that is fetched page by page and
 * appended as the user scrolls. Each load goes through BaseActivity's makeApiRequest, which
 * reports back through startRequest, getResponse and getError. lsTinRao, pagenumber and isLoadmore
 * are shared by the scroll listener, the swipe refresh, onResume and the response handler. Every
 * full reload resets pagenumber to 1 and clears the list before it asks the server, so page 1
 * replaces the old rows instead of being appended to them. Responses to delete, restore and up-top
 * actions trigger the same full reload when they succeed.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.beeme.titaho.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.RaoVatAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.custom.OnVerticalScrollListener
import com.ralmeno.khonhadat.model.RaoVat
import com.ralmeno.khonhadat.model.SearchResult
import com.ralmeno.khonhadat.network.ApiClient

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_danh_sach_tin_da_luu.*

import org.json.JSONObject

class DanhSachTinDaLuuActivity : BaseActivity() {
    /**
     * Backs the adapter directly: pages are appended to it in place, so the adapter must be
     * notified after every change.
     */
    val lsTinRao = ArrayList<RaoVat>()
    /**
     * True only after a list response shows that the server holds more rows than are loaded; it
     * gates the bottom-of-list paging.
     */
    var isLoadmore = false
    val pagesize = 20
    /**
     * One-based page index sent with pagesize to the saved-list request.
     */
    var pagenumber = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_danh_sach_tin_da_luu)

        initUI()
    }

    override fun onResume() {
        super.onResume()
        // DangTinVIPActivity.refresh is a static flag that other screens set to ask for a fresh
        // list when this screen comes back into view.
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
        // The avatar is shown only when a user is logged in and has a non-empty avatar; otherwise
        // the view is hidden.
        if (MyAppication.getInstance()?.userLogin != null && !MyAppication.getInstance()?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this).load(MyAppication.getInstance()?.userLogin?.avatar).into(imvAvatar)
        } else {
            imvAvatar.visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_user).into(imvAvatar)
        }

        imvBack.setOnClickListener {
            onBackPressed()
        }
        imvFillter.setOnClickListener {
            val i = Intent(this, LocTinDangActivity::class.java)
            startActivityForResult(i, LocTinDangActivity.FILTER_CODE)
        }

        mRecyclerViewNews.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewNews, false)
        mRecyclerViewNews.adapter = RaoVatAdapter(this, lsTinRao, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                val i = Intent(this@DanhSachTinDaLuuActivity, DetailHomeActivity::class.java)
                // The position indexes lsTinRao, so the list must stay in the same order as the
                // adapter's rows.
                i.putExtra(DetailHomeActivity.ARTICLE_ID_TAG, lsTinRao[position].id as Serializable)
                startActivity(i)
            }
        })
        mRecyclerViewNews.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : $isLoadmore")
                if (isLoadmore) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    // Example: page 1 returns 20 rows with totalCount 45, so isLoadmore is true
                    // and reaching the bottom requests page 2.
                    pagenumber += 1
                    layoutLoading.visibility = View.VISIBLE
                    searchAll(false)
                }
            }
        })

        mSwipeRefreshLayout.setOnRefreshListener {
            pagenumber = 1
            isLoadmore = false
            lsTinRao.clear()
            mRecyclerViewNews.adapter?.notifyDataSetChanged()
            searchAll(true)
        }
        btnRetry.setOnClickListener {
            // Retries with the current pagenumber and keeps the rows already loaded.
            searchAll(true)
        }

        // This first load already brings the latest list, so a pending refresh is dropped; else
        // onResume would load it a second time and every row would show twice.
        DangTinVIPActivity.refresh = false
        searchAll(true)
    }

    private fun searchAll(isShowLoading: Boolean) {
        val apiService = ApiClient.getApiService(this)
        // When no user is logged in, the token is null and the string template sends the text
        // null.
        val token = MyAppication.getInstance()?.userLogin?.token
        makeApiRequest(apiService.getDSTinDaLuu("$token", pagenumber, pagesize), isShowLoading)
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // Runs for every request, so the swipe spinner shows for paging loads as well as full
        // reloads.
        mSwipeRefreshLayout.isRefreshing = true
        tvNoDta.visibility = View.GONE
    }

    override fun getResponse(
        url: String,
        data: String,
        msgContent: String
    ) {
        super.getResponse(url, data, msgContent)
        layoutLoading.visibility = View.GONE
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
        // Action responses (delete/restore/up-top) carry a status and message instead of a list
        if (url.contains("delete-real-estate") || url.contains("api/account/restore") || url.contains("api/account/up-top")) {
            // In this branch a status of 0 counts as success: the message is shown as a toast and
            // the list reloads from page 1. Any other status shows the message in a dialog and
            // leaves the list as it is.
            val status = JSONObject(data).getInt("status")
            val msg = JSONObject(data).getString("msg")
            if (status == 0) {
                showToast(msg)
                pagenumber = 1
                isLoadmore = false
                lsTinRao.clear()
                mRecyclerViewNews.adapter?.notifyDataSetChanged()
                searchAll(true)
            } else {
                MFDialogFragment.newInstance(getString(R.string.title_thong_bao), msg, getString(R.string.title_close), "").show(supportFragmentManager, "dialog")
            }
        } else {
            try {
                val result = Gson().fromJson(data, SearchResult::class.java)
                result.raovats?.let { lsTinRao.addAll(it) }
                mRecyclerViewNews.adapter?.notifyDataSetChanged()
                // Example: totalCount 45 with 40 rows loaded gives true; with 45 loaded it gives
                // false. A null totalCount throws inside the try, which leaves isLoadmore false
                // and stops paging until the next reload.
                isLoadmore = result?.totalCount!! > lsTinRao.size
            } catch (e: Exception) {
                Utils.Log("project fragment ex: " + e.message)
            }
            // Runs even when parsing failed, so the empty-list text depends only on the rows
            // already held.
            if (lsTinRao.isEmpty()) {
                tvNoDta.visibility = View.VISIBLE
            } else {
                tvNoDta.visibility = View.GONE
            }
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        // A failed delete only shows a toast. Any other failure, including restore and up-top,
        // replaces the list area with the error layout.
        if (url.contains("delete-real-estate")) {
            showToast(errorMessage)
        } else {
            layout_error.visibility = View.VISIBLE
            tvErrorMessage.text = errorMessage
            // A 500 response replaces the server's message with a generic load-error text.
            if (code == 500) {
                tvErrorMessage.text = getString(R.string.title_load_data_error)
            }
            layoutLoading.visibility = View.GONE
            tvNoDta.visibility = View.GONE
        }
        mSwipeRefreshLayout.isRefreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LocTinDangActivity.FILTER_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    data.extras
                }
            }
        }
    }
}
