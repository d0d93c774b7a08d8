/*
 * Shows the logged-in user's payment history as a paged list, with optional from and to date
 * filters. Each load goes through getTransactions, which passes a paymentHistories call to the
 * base activity's makeApiRequest; the base then calls back startRequest, getResponse or getError.
 * The listeners and callbacks share lsTransaction (the adapter's list), pagenumber (the page to
 * request) and isLoadmore (the gate for the scroll listener). A fresh load must reset the page to
 * 1 and clear the list before the request, because getResponse only ever appends.
 */
package com.ralmeno.khonhadat.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.GiaoDichAdapter
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.OnVerticalScrollListener
import com.ralmeno.khonhadat.model.Transaction
import com.ralmeno.khonhadat.model.TransactionResult
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_giao_dich.*
import java.text.SimpleDateFormat
import java.util.Calendar

class GiaoDichActivity : BaseActivity() {
    /**
     * The adapter holds this same list instance, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    val lsTransaction: ArrayList<Transaction> = ArrayList()
    /**
     * Set to true only by a response whose server total is larger than the number of loaded items.
     */
    var isLoadmore: Boolean = false
    /**
     * Null means the filter has no lower bound, and getTransactions then sends an empty string for
     * it.
     */
    var calendarFrom: Calendar? = null
    var calendarTo: Calendar? = null
    /**
     * Counted from 1, set back to 1 on every fresh load and raised by one for each load-more.
     */
    var pagenumber: Int = 1
    val pagesize: Int = 20
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_giao_dich)
        initUI()
    }

    private fun initUI(){
        // If there is no user or no typeAcc, the nullable equals returns false, so the label stays
        // hidden.
        if (MyAppication.getInstance()?.getUserLogin()?.typeAcc.equals("Collaborators")) {
            tvCongTacVien.visibility = View.VISIBLE
        } else
            tvCongTacVien.visibility = View.GONE

        imvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        layoutDateFrom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The dialog opens on the date already chosen, or on today when none is set.
                var calendar = if (calendarFrom != null) calendarFrom!! else Calendar.getInstance()
                DatePickerDialog(
                        this@GiaoDichActivity,
                        R.style.DatePickerTheme,
                        object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                                // The Calendar is created only when a date is picked, so
                                // cancelling the dialog leaves the filter unset; only the day
                                // fields change, not the time of day.
                                if (calendarFrom == null)
                                    calendarFrom = Calendar.getInstance()
                                calendarFrom?.set(Calendar.YEAR, year)
                                // DatePicker gives a zero-based month, the same as Calendar.MONTH,
                                // so no offset is needed.
                                calendarFrom?.set(Calendar.MONTH, monthOfYear)
                                calendarFrom?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                val format = SimpleDateFormat("dd-MM-yyyy")
                                tvDateFrom.text = format.format(calendarFrom?.getTime())

                                // A new range starts paging again, and the old rows are removed so
                                // they are not mixed with the new results.
                                pagenumber = 1
                                isLoadmore = false
                                lsTransaction.clear()
                                mRecyclerViewGiaoDich.adapter?.notifyDataSetChanged()
                                getTransactions(true)
                            }

                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })

        layoutDateTo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Same steps as the from-date picker, applied to the upper bound.
                var calendar = if (calendarTo != null) calendarTo!! else Calendar.getInstance()
                DatePickerDialog(
                        this@GiaoDichActivity,
                        R.style.DatePickerTheme,
                        object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                                if (calendarTo == null)
                                    calendarTo = Calendar.getInstance()
                                calendarTo?.set(Calendar.YEAR, year)
                                calendarTo?.set(Calendar.MONTH, monthOfYear)
                                calendarTo?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                                val format = SimpleDateFormat("dd-MM-yyyy")
                                tvDateTo.text = format.format(calendarTo?.getTime())
                                pagenumber = 1
                                isLoadmore = false
                                lsTransaction.clear()
                                mRecyclerViewGiaoDich.adapter?.notifyDataSetChanged()
                                getTransactions(true)
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })

        mRecyclerViewGiaoDich.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewGiaoDich, false)
        // Item clicks are ignored.
        mRecyclerViewGiaoDich.adapter = GiaoDichAdapter(this, lsTransaction, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
            }

        })

        mRecyclerViewGiaoDich.addOnScrollListener(object : OnVerticalScrollListener() {
            override fun onScrolledToBottom() {
                super.onScrolledToBottom()
                Utils.Log("addOnScrollListener : " + isLoadmore)
                if (isLoadmore) {
                    // Cleared until the answer comes, so a second bottom event cannot ask for another page.
                    isLoadmore = false
                    // Load-more passes showLoading false and shows the bottom layoutLoading
                    // instead; getResponse and getError both hide it.
                    pagenumber = pagenumber + 1
                    layoutLoading.visibility = View.VISIBLE
                    getTransactions(false)
                }

            }
        })

        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pagenumber = 1
                isLoadmore = false
                lsTransaction.clear()
                mRecyclerViewGiaoDich.adapter?.notifyDataSetChanged()
                getTransactions(true)
            }
        })

        btnRetry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Retry asks for the current pagenumber without clearing the list, so after a
                // failed load-more it requests that same page again and appends it.
                getTransactions(true)
            }

        })

        getTransactions(true)
    }

    /**
     * Dates are sent as yyyy-MM-dd, or as empty strings when unset; the !! on the user id throws
     * if no user is logged in.
     */
    fun getTransactions(showLoading: Boolean){
        var fDate = ""
        var tDate = ""
        if (calendarFrom != null) {
            val format = SimpleDateFormat("yyyy-MM-dd")
            fDate = format.format(calendarFrom?.getTime())
        }
        if (calendarTo != null) {
            val format = SimpleDateFormat("yyyy-MM-dd")
            tDate = format.format(calendarTo?.getTime())
        }
        makeApiRequest(
                ApiClient.getApiService(this).paymentHistories(MyAppication.getInstance()?.getUserLogin()?.id!!, fDate, tDate, pagenumber, pagesize),
                showLoading)
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // The swipe spinner is shown for every request, including load-more.
        mSwipeRefreshLayout.isRefreshing = true
        tvNoDta.visibility =View.GONE
    }

    /**
     * A parse failure, a null result or a null total throws inside the try; the exception is
     * logged and the items loaded so far stay.
     */
    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        layoutLoading.visibility = View.GONE
        layout_error.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
        try {
            var gson = Gson()
            var rs = gson.fromJson(data, TransactionResult::class.java)
            val items = rs.data
            if (items != null)
                lsTransaction.addAll(items)
            mRecyclerViewGiaoDich.adapter?.notifyDataSetChanged()
            // The balance comes from the first item, and is set only by the first page.
            if (pagenumber == 1 && lsTransaction.isNotEmpty()) {
                tvAmount.text = Utils.priceFormatter.format(lsTransaction[0].currentAmoun)+" đ"
            }
            // More pages remain while the server total exceeds what is loaded
            isLoadmore = (rs!!.total!! > lsTransaction.size)
        } catch (e: Exception) {
            Utils.Log("project fragment ex: " + e.message)
        }
        // Runs even when parsing failed, so an empty list always shows the no-data text and a
        // blank amount.
        if (lsTransaction.isEmpty()) {
            tvNoDta.visibility = View.VISIBLE
            tvAmount.text = " đ"
        } else
            tvNoDta.visibility = View.GONE
    }

    /**
     * After a failed load-more, isLoadmore is still false, so scrolling will not retry; only
     * btnRetry will.
     */
    override fun getError(url: String, errorMessage: String, code: Int) {
        super.getError(url, errorMessage, code)
        layout_error.visibility = View.VISIBLE
        tvErrorMessage.text = errorMessage
        // For code 500 the server's message is replaced with a fixed string.
        if (code == 500)
            tvErrorMessage.text = getString(R.string.title_load_data_error)
        layoutLoading.visibility = View.GONE
        tvNoDta.visibility = View.GONE
        mSwipeRefreshLayout.isRefreshing = false
    }

}
