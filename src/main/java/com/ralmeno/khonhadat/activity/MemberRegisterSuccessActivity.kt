/*
 * Shows the registration success screen and turns the end of one help sentence into a tappable
 * link that opens GuiLaiKichHoatActivity. The span starts at a fixed character index into the
 * literal text. Editing the sentence means recomputing that index; otherwise the link covers the
 * wrong words, or setSpan throws if the index exceeds the length.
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

class MemberRegisterSuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dang_ky_thanh_cong)
        initUI()
    }

    private fun initUI() {
        val ss = SpannableString("• Nếu bạn chưa nhận được email hướng dẫn hãy gửi lại yêu cầu tại đây")
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                startActivity(Intent(this@MemberRegisterSuccessActivity, GuiLaiKichHoatActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps the link colour set by the default drawing but removes its underline.
                ds.isUnderlineText = false
            }
        }
        // the link covers the trailing "tại đây"
        ss.setSpan(clickableSpan, 61, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvGuiLai).text = ss
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        findViewById<TextView>(R.id.tvGuiLai).movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight keeps the tapped link from flashing a background colour.
        findViewById<TextView>(R.id.tvGuiLai).highlightColor = Color.TRANSPARENT
    }
}
