/*
 * A RelativeLayout that fills itself from R.layout.loading_dialog as it is built; @JvmOverloads
 * generates the one-, two- and three-argument constructors used by code and by XML inflation.
 */
package com.ralmeno.khonhadat.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.ralmeno.khonhadat.R

class LoadingDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // Passing this with attachToRoot true adds the inflated views as children of this layout.
        LayoutInflater.from(context).inflate(R.layout.loading_dialog, this, true)
        // consumes clicks so they don't reach the views behind the overlay
        findViewById<RelativeLayout>(R.id.loadingFull).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

            }
        })
    }
}
