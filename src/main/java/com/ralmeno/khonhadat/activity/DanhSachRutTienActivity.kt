/*
 * Shows the signed-in user's withdrawal list and lets a tapped item be cancelled. initUI binds a
 * RutTienAdapter to the shared lsTransaction list, and requests go out through makeApiRequest. The
 * startRequest, getResponse and getError overrides receive the results and tell a list load from a
 * cancel call by looking for a substring of the request URL. The list is only ever appended to by
 * a load response, so every reload path clears it and notifies the adapter before asking again;
 * otherwise rows would repeat.
 */
package com.ralmeno.khonhadat.activity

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
import com.ralmeno.khonhadat.adapter.RutTienAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.MFDialogFragment
import com.ralmeno.khonhadat.model.Withdraw
import com.ralmeno.khonhadat.model.WithdrawResult
import com.ralmeno.khonhadat.network.ApiClient

import kotlinx.android.synthetic.main.activity_danh_sach_rut_tien.*

import org.json.JSONObject

class DanhSachRutTienActivity : BaseActivity() {
    /**
     * Backing list shared with the adapter by reference; any change here needs
     * notifyDataSetChanged to show on screen.
     */
    val lsTransaction = ArrayList<Withdraw>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_danh_sach_rut_tien)
        initUI()
    }

    private fun initUI() {
        imvBack.setOnClickListener { onBackPressed() }
        if (MyAppication.getInstance()?.userLogin == null || MyAppication.getInstance()?.userLogin?.avatar.isNullOrEmpty()) {
            imvAvatar.visibility = View.GONE
            Glide.with(this)
                .load(R.drawable.ic_user)
                .into(imvAvatar)
        } else {
            imvAvatar.visibility = View.VISIBLE
            Glide.with(this)
                .load(MyAppication.getInstance()?.userLogin?.avatar)
                .into(imvAvatar)
        }

        mRecyclerViewGiaoDich.setLayoutManager(LinearLayoutManager(this))
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewGiaoDich, false)
        // The adapter reports a tapped row by position, which indexes lsTransaction directly to
        // pick the withdrawCode sent to the cancel endpoint.
        mRecyclerViewGiaoDich.adapter = RutTienAdapter(
            this,
            lsTransaction,
            customAdapterListener = object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                    makeApiRequest(
                        ApiClient.getApiService(this@DanhSachRutTienActivity)
                            .cancelWithdraw(
                                MyAppication.getInstance()
                                    ?.userLogin?.token!!, lsTransaction.get(position).withdrawCode!!
                            ), true
                    )
                }
            })

        // Pull-to-refresh empties the list first because the load response appends rather than
        // replaces.
        mSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            lsTransaction.clear()
            mRecyclerViewGiaoDich.adapter?.notifyDataSetChanged()
            getTransactions(true)
        })

        // Retry reloads without clearing; the list is normally still empty at that point, because
        // the error path never fills it.
        btnRetry.setOnClickListener(View.OnClickListener { getTransactions(true) })

        getTransactions(true)
    }

    /**
     * The response arrives asynchronously in getResponse or getError, not as a return value;
     * showLoading is passed straight through to makeApiRequest.
     */
    fun getTransactions(showLoading: Boolean) {
        makeApiRequest(
            ApiClient.getApiService(this)
                .withdrawList(MyAppication.getInstance()?.userLogin?.token!!),
            showLoading
        )
    }

    /**
     * Runs for both list loads and cancel calls, so the refresh spinner also shows while a cancel
     * is pending.
     */
    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true
        tvNoDta.visibility = View.GONE
    }

    /**
     * Runs for every successful request, so the loading and error views are reset before the
     * response is routed by URL.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        layoutLoading.visibility = View.GONE
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false


        try {
            // The cancel response is read as raw JSON: status 0 means the cancel went through, and
            // any other value only shows the server's msg.
            if(url.contains("api/account/cancel-withdraw")){
                val status = JSONObject(data).getInt("status")
                val message = JSONObject(data).getString("msg")
                if(status==0){
                    MFDialogFragment.newInstance(getString(R.string.title_thong_bao), message,
                        getString(R.string.title_close), ""
                    ).apply {
                        // Both buttons do the same thing, so the list reloads however the dialog
                        // is dismissed, showing the cancelled item's new state.
                        setESDialogFragmentListener(object : MFDialogFragment.MFDialogFragmentListener {
                            override fun positiveClick() {
                                lsTransaction.clear()
                                this@DanhSachRutTienActivity.mRecyclerViewGiaoDich.adapter?.notifyDataSetChanged()
                                getTransactions(true)
                            }

                            override fun negativeClick() {
                                lsTransaction.clear()
                                this@DanhSachRutTienActivity.mRecyclerViewGiaoDich.adapter?.notifyDataSetChanged()
                                getTransactions(true)
                            }

                        })
                    }.show(supportFragmentManager, "dialog")
                }else{
                    MFDialogFragment.newInstance(getString(R.string.title_thong_bao), message,
                        getString(R.string.title_close), ""
                    ).show(supportFragmentManager, "dialog")
                }
            }else{
                // Any URL other than the cancel one is treated as a list load; a null data field
                // adds nothing, which leaves the empty-state label showing.
                var result = Gson().fromJson(data, WithdrawResult::class.java)
                result.data?.let { lsTransaction.addAll(it) }
                mRecyclerViewGiaoDich.adapter?.notifyDataSetChanged()
            }


        } catch (e: Exception) {
            Utils.Log("project fragment ex: " + e.message)
            if(url.contains("api/account/cancel-withdraw")){
                MFDialogFragment.newInstance(getString(R.string.title_thong_bao), "C\u00f3 l\u1ed7i x\u1ea3y ra, vui l\u00f2ng th\u1eed l\u1ea1i",
                    getString(R.string.title_close), ""
                ).show(supportFragmentManager, "dialog")
            }

        }
        // Checked after every response, cancel calls included, so an empty list always ends with
        // the no-data label visible.
        if (lsTransaction.isEmpty())
            tvNoDta.visibility = View.VISIBLE
        else
            tvNoDta.visibility = View.GONE
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.setText(errorMessage)
        // A 500 status swaps the server's message for the generic load-error string; other codes
        // show errorMessage as received.
        if (code == 500) {
            tvErrorMessage.setText(getString(R.string.title_load_data_error))
        }
        layoutLoading.visibility = View.GONE
        tvNoDta.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
    }
}
