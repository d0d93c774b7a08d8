package com.ralmeno.khonhadat.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

/**
 * News picture whose height is 9/16 of its width (16:9), the shape of the news header images.
 */
class CustomNewsHomeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(width * 9 / 16, View.MeasureSpec.EXACTLY))
    }
}
