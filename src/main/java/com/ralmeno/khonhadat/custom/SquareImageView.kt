package com.ralmeno.khonhadat.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Takes its height from its width, so grid cells stay square whatever the picture is.
 */
class SquareImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
