/*
 * Lists Guide items by subject in row_member_method rows. Each tap goes to
 * customAdapterListener.clickItem with the row's position, which the listener can use to index
 * lsDatas.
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
import com.ralmeno.khonhadat.model.Guide
import kotlinx.android.synthetic.main.row_member_method.view.*

@Suppress("NAME_SHADOWING")
class GuideAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<Guide>,
    val customAdapterListener: CustomAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val viewItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_member_method, parent, false)

        return CustomViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.itemView.tvName.text = lsDatas[position].subject

        // The position is captured when the row is bound, and the listener is replaced on each
        // rebind so it matches the row's current item.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    // The row count follows lsDatas.size, so an empty list shows no rows.
    override fun getItemCount(): Int {
        return lsDatas.size
    }

}
