/*
 * Shows a fixed array of names as a RecyclerView list, one row_project_category row per entry, and
 * reports the position of a tapped row to the supplied CustomAdapterListener, so the caller
 * decides what the tap means.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder

class ProjectCategoryAdapter(val mActivity: AppCompatActivity, val lsNames : Array<String>, val customAdapterListener :CustomAdapterListener) :
    RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_project_category, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The position indexes straight into lsNames, which stays in step because getItemCount
        // returns the same array's length.
        holder.itemView.findViewById<TextView>(R.id.tvName).setText(lsNames[position])
        holder.itemView.setOnClickListener {
            // The listener receives the position captured at bind time, not the name itself.
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        // An empty array gives zero rows.
        return lsNames?.size ?: 0
    }

}
