/*
 * Lets the user pick an expiry date for the listing being edited and stores it in the activity's
 * calendarNgayHetHan. A click opens a DatePickerDialog seeded from that calendar; confirming
 * writes year, month and day into it and shows the date in tvNgayHetHan.
 */
package com.ralmeno.khonhadat.activity

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import com.ralmeno.khonhadat.R
import java.text.SimpleDateFormat
import java.util.Calendar

class ExpiryDateClickListener internal constructor(private val activity: EditTinRaoVatActivity) :
    View.OnClickListener {
    
    override fun onClick(view: View) {
        // Default start is a week ahead, e.g. opened on 10 March the picker shows 17 March.
        var calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, 7)

        if (activity.calendarNgayHetHan != null) {
            // A date already chosen wins over the default, so reopening shows the last pick.
            calendar = activity.calendarNgayHetHan!!
        }

        //show DatePickerDialog
        val datePickerDialog = DatePickerDialog(
            activity as Context, R.style.DatePickerTheme,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {

                    if (activity.calendarNgayHetHan == null) {
                        // Created on the first pick; only the date fields are set below, so the
                        // time of day stays that of creation.
                        activity.calendarNgayHetHan = Calendar.getInstance()
                    }

                    activity.calendarNgayHetHan?.set(Calendar.YEAR, year)
                    activity.calendarNgayHetHan?.set(Calendar.MONTH, month)
                    activity.calendarNgayHetHan?.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    val tvExpiryDate = activity.findViewById<TextView>(R.id.tvNgayHetHan)
                    tvExpiryDate.text = sdf.format(activity.calendarNgayHetHan?.time)
                }
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }
}
