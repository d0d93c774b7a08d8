/*
 * Lists named options, one row per entry in lsNames, each with an optional icon taken from the
 * TypedArray lsImages at the same index. The row count comes from lsNames alone, and lsImages is
 * read by that same position. A tap on a row hands its position to
 * CustomAdapterListener.clickItem.
 */
package com.ralmeno.khonhadat.adapter

import android.content.res.TypedArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder

class MemberMethodAdapter(
    val mActivity: AppCompatActivity,
    val lsNames: Array<String>,
    val lsImages: TypedArray?,
    val customAdapterListener: CustomAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions().placeholder(R.mipmap.ic_launcher).error(
        R.mipmap.ic_launcher
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_member_method, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (lsImages != null)
            // getResourceId returns -1 when the entry at this index holds no resource. When
            // lsImages is null, setImageResource is not called, so the image keeps whatever the
            // layout or a recycled row left in it.
            holder.itemView.findViewById<ImageView>(R.id.imageView).setImageResource(lsImages.getResourceId(position, -1))
        holder.itemView.findViewById<TextView>(R.id.tvName).text = lsNames[position]
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        // Only lsNames sets the count, so 5 names give 5 rows.
        return lsNames.size
    }

}
