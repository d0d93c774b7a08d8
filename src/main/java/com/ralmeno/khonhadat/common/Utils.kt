package com.ralmeno.khonhadat.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Patterns
import java.text.DecimalFormat

object Utils {

    private const val TAG = "khonhadat"

    /**
     * Grouped numbers such as 1,250,000 or 3.2 (ad prices in Tỷ / Triệu keep their fraction).
     * Parsing with the same formatter reads them back, so amounts typed through MoneyTextWatcher
     * round-trip.
     */
    @get:JvmName("priceFormatter")
    val priceFormatter = DecimalFormat("#,###.##")

    fun getPriceFormatter(): DecimalFormat {
        return priceFormatter
    }

    fun Log(msg: String) {
        android.util.Log.d(TAG, msg)
    }

    fun convertDpIntoPx(context: Context, dp: Float): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }

    fun convertDpIntoPx(context: Context, dp: Int): Int {
        return convertDpIntoPx(context, dp.toFloat())
    }

    fun isValidEmail(email: String): Boolean {
        return email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun setClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }
}
