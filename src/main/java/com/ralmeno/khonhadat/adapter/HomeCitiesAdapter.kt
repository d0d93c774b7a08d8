/*
 * Shows City entries from a nullable list in row_home_city rows, each with the city name, a count
 * of listings and an image loaded by Glide. A null list yields zero rows, and each tap reports the
 * position to customAdapterListener.clickItem.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.City
import kotlinx.android.synthetic.main.row_home_city.view.*

@Suppress("NAME_SHADOWING")
class HomeCitiesAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<City>?,
    val customAdapterListener: CustomAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val viewItem = LayoutInflater.from(parent.context).inflate(R.layout.row_home_city, parent, false)

        return CustomViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // A null entry skips the text and image updates, so that row keeps whatever its views last
        // held, yet it still gets a click listener below.
        if(lsDatas?.get(position) != null){
            holder.itemView.tvCityName.text = lsDatas?.get(position)?.name2
            // The total is followed by the suffix " tin", so a total of 12 becomes "12 tin".
            holder.itemView.tvTotalNews.text = "${lsDatas?.get(position)?.total} tin"

            // requestOptions makes Glide show the launcher icon while the image loads and when
            // loading fails.
            Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(lsDatas[position].image)
                    .into(holder.itemView.imvCity)
        }

        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        return lsDatas?.size ?: 0
    }

}
