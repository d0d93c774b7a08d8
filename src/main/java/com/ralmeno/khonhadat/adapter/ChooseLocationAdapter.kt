/*
 * Lists City items as selectable rows built from row_project_category, with one row per city.
 * Binding shows the city name and passes the tapped row's position to customAdapterListener. The
 * caller maps that position back to a City in the same list.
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
import com.ralmeno.khonhadat.model.City
import kotlinx.android.synthetic.main.row_project_category.view.*

class ChooseLocationAdapter(val mActivity:AppCompatActivity, val lsDatas : List<City>, val customAdapterListener: CustomAdapterListener) : RecyclerView.Adapter<CustomViewHolder>() {

    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        var itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_project_category, parent, false)
        return CustomViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.itemView.tvName.text = lsDatas[position].name
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        // The row count is the list size, so an empty list shows nothing and every position passed
        // to onBindViewHolder indexes a city in lsDatas.
        return lsDatas.size
    }
}
