/*
 * Opens a date picker for the posting's expiry date, starting on the saved calendarNgayHetHan or
 * else on a week from today. A picked date before now is rejected with a toast. Otherwise it is
 * written into calendarNgayHetHan and shown as dd/MM/yyyy in tvNgayHetHan.
 */
package com.ralmeno.khonhadat.activity

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.TextView

import com.ralmeno.khonhadat.R

import java.text.SimpleDateFormat
import java.util.Calendar

internal class InitEventDateClickListener(private val activity: DangTinRaoVatActivity) : View.OnClickListener {

    override fun onClick(view: View?) {

        var calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, 7)
        // A previously saved date takes precedence over the one-week default; it is only read here
        // to position the picker.
        if (activity.calendarNgayHetHan != null) {
            calendar = activity.calendarNgayHetHan!!
        }

        DatePickerDialog(activity, R.style.DatePickerTheme, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view1: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                val c = Calendar.getInstance()
                c.set(Calendar.YEAR, year)
                c.set(Calendar.MONTH, month)
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The picked day at 00:00 is compared with the current moment, so today is
                // rejected once the day has begun: 00:00 today is before 14:30 today.
                c.set(Calendar.HOUR_OF_DAY, 0)
                c.set(Calendar.MINUTE, 0)

                if (c.before(Calendar.getInstance())) {
                    activity.showToast("Ngày hết hạn của tin đăng phải bắt buộc lớn hơn hiện tại.")
                } else {
                    if (activity.calendarNgayHetHan == null) {
                        activity.calendarNgayHetHan = Calendar.getInstance()
                    }
                    // Only year, month and day are set, so the stored time of day keeps whatever
                    // the Calendar already held.
                    activity.calendarNgayHetHan?.set(Calendar.YEAR, year)
                    activity.calendarNgayHetHan?.set(Calendar.MONTH, month)
                    activity.calendarNgayHetHan?.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    val tvNgayHetHan = activity.findViewById<TextView>(R.id.tvNgayHetHan)
                    tvNgayHetHan.setText(sdf.format(activity.calendarNgayHetHan?.time))
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
