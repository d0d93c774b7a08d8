/*
 * Shows the CTV registration success screen and turns the trailing phrase of its notice into a
 * tappable link that opens GuiLaiKichHoatActivity.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.R

class CTVRegisterSuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dang_ky_ctv_thanh_cong)
        initUI()
    }

    private fun initUI() {
        //tvGuiLai
        //• Nếu bạn chưa nhận được email hướng dẫn hãy gửi lại yêu cầu tại đây
        val resentStr = "• Nếu bạn chưa nhận được email hướng dẫn hãy gửi lại yêu cầu tại đây"
        val spannableString = SpannableString(resentStr)
        val partClick = "tại đây"
        // The span runs from the last occurrence of partClick to the end of the string, so the
        // link covers exactly that phrase because it ends the text; with its 7 characters, the
        // start is the length minus 7.
        val startIndex = resentStr.lastIndexOf(partClick)

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@CTVRegisterSuccessActivity, GuiLaiKichHoatActivity::class.java)
                startActivity(intent)
            }

            // Keeps the default link colour from super but drops the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, startIndex, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvGuiLai).text = spannableString
        // LinkMovementMethod is what lets the TextView pass taps to the ClickableSpan, and the
        // transparent highlight hides the tint shown while the link is pressed.
        findViewById<TextView>(R.id.tvGuiLai).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvGuiLai).highlightColor = Color.TRANSPARENT
    }
}
