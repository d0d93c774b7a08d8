/*
 * Shows TinVipAdapter's rows in a vertical list built from nine fixed strings. Item clicks are
 * received but do nothing.
 */
package com.ralmeno.khonhadat.activity

import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.beeme.titaho.BaseActivity
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.TinVipAdapter
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import kotlinx.android.synthetic.main.activity_kich_hoat_tin_vip.*

class KichHoatTinVIPActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kich_hoat_tin_vip)
        initUI()
    }


    private fun initUI(){
        mRecyclerViewTinVip.layoutManager = LinearLayoutManager(this)
        // With nested scrolling off, the list does not pass nested scroll events to a scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewTinVip, false)
        mRecyclerViewTinVip.adapter = TinVipAdapter(this, arrayListOf("a", "b", "c", "a", "b", "c", "a", "b", "c"),
            object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                    // item clicks are ignored
                }
            })
    }
}
