/*
 * Shows one row_news row per string in lsDatas and reports a tapped row's position through
 * CustomAdapterListener.clickItem. Rows are inflated but not filled from the data here, so each
 * row keeps its layout's content, and a null list shows no rows.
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

class NewsAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: MutableList<String>?,
    val customAdapterListener: CustomAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions().placeholder(R.mipmap.ic_launcher).error(
        R.mipmap.ic_launcher
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_news, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (lsDatas != null) {
            val item = lsDatas[position]
        }

        // The listener is set on every bind, replacing the one left from the row's previous
        // position.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        if (lsDatas != null)
            return lsDatas.size
        return 0
    }
}
