/*
 * Loads the logged-in user's investment packages from the API and shows them in a list, with
 * pull-to-refresh, a retry button and an empty-state message. initUI sets up the avatar, list,
 * refresh and retry handlers, then fires the first request through makeApiRequest. The overridden
 * startRequest, getResponse and getError callbacks then drive the spinner, error panel and no-data
 * text. lsPackages is shared between this activity and the adapter, so every change to it must be
 * followed by notifyDataSetChanged.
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
import com.ralmeno.khonhadat.adapter.DichVuSuDungAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.PackageInvest
import com.ralmeno.khonhadat.model.PackageInvestResult
import com.ralmeno.khonhadat.network.ApiClient

import kotlinx.android.synthetic.main.activity_dich_vu_su_dung.*

class DichVuDangSuDungActivity : BaseActivity() {
    // Responses are appended here rather than replacing it. A reload therefore shows only fresh
    // rows if the list was cleared first, as the swipe handler does. The retry button does not
    // clear it.
    val lsPackages = ArrayList<PackageInvest>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dich_vu_su_dung)

        initUI()
    }

    private fun initUI() {
        // The avatar is shown only when a user is logged in and has a non-empty avatar URL.
        // Otherwise the view is hidden, even though the default icon is still loaded into it.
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

        imvBack.setOnClickListener {
            onBackPressed()
        }

        mRecyclerViewDichVuSuDung.layoutManager = LinearLayoutManager(this)
        // This lets the list scroll together with its parent instead of on its own.
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewDichVuSuDung, false)
        // The adapter is given lsPackages itself. Later addAll/clear calls plus
        // notifyDataSetChanged are what update the screen.
        mRecyclerViewDichVuSuDung.adapter = DichVuSuDungAdapter(this, lsPackages, object : CustomAdapterListener {
            // The tapped position is not passed on, so the detail screen opens the same way for
            // every row.
            override fun clickItem(position: Int) {
                val intent = Intent(this@DichVuDangSuDungActivity, RutTienDetailActivity::class.java)
                startActivity(intent)
            }
        })

        mSwipeRefreshLayout.setOnRefreshListener {
            // Clearing before the request stops the response from being appended to the old rows.
            lsPackages.clear()
            mRecyclerViewDichVuSuDung.adapter?.notifyDataSetChanged()
            getPackages(true)
        }

        btnRetry.setOnClickListener {
            getPackages(true)
        }

        getPackages(true)
    }

    fun getPackages(showLoading: Boolean) {
        val service = ApiClient.getApiService(this)
        // This throws if no user is logged in, because the token is force-unwrapped.
        makeApiRequest(service.packagedInvest(MyAppication.instance?.userLogin?.token!!), showLoading)
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        mSwipeRefreshLayout.isRefreshing = true

        tvNoDta.visibility = View.GONE
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        layoutLoading.visibility = View.GONE
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
        try {
            // A null data field leaves the list unchanged. A parse failure is only logged, and the
            // adapter is then not notified.
            val list = Gson().fromJson(data, PackageInvestResult::class.java).data
            if (list != null) {
                lsPackages.addAll(list)
            }
            mRecyclerViewDichVuSuDung.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            Utils.Log("project fragment ex: " + e.message)
        }

        // This is decided after parsing. For example, a failed parse with nothing held before
        // still shows the no-data text.
        if (lsPackages.isEmpty()) {
            tvNoDta.visibility = View.VISIBLE
        } else {
            tvNoDta.visibility = View.GONE
        }
    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)

        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage

        // Server error 500 replaces the server's message with a generic load-error string.
        if (code == 500) {
            tvErrorMessage.text = getString(R.string.title_load_data_error)
        }

        layoutLoading.visibility = View.GONE
        tvNoDta.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
    }
}
