/*
 * Supplies a RecyclerView with one row_tin_vip row per string in lsDatas, inflating each row in
 * onCreateViewHolder and wiring a tap on the whole row to customAdapterListener.clickItem. A null
 * list yields zero rows. The binding block leaves the row's views as the layout inflated them, so
 * no string content is written into them.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder

class TinVipAdapter(
    val mActivity: AppCompatActivity, val lsDatas: List<String>?,
    val customAdapterListener: CustomAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_tin_vip, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        lsDatas?.get(position).let {
            with(holder.itemView) {
            }
        }
        // The position captured at bind time is the index handed to clickItem when this row is
        // tapped.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount() = lsDatas?.size ?: 0
}
