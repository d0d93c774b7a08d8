/*
 * Binds a nullable list of NewsDetail items to rows inflated from row_home_news, filling an image,
 * title, description and reformatted time for each row. Images load through Glide with one shared
 * RequestOptions. When an item has no image URL, a fixed path appended to MyAppication.instance's
 * stringFromJNI result is loaded instead. Row taps go to the CustomAdapterListener with the bound
 * position, so the listener decides what a tap does.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.NewsDetail
import kotlinx.android.synthetic.main.row_home_news.view.*
import java.text.SimpleDateFormat

class HomeNewsAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<NewsDetail>?,
    val customAdapterListener: CustomAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {

    /**
     * Built once per adapter and set as the default on each Glide request, so the launcher icon
     * shows while loading and on failure.
     */
    private val requestOptions: RequestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_home_news, parent, false)
        return CustomViewHolder(v)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // A null element skips all view updates, but the click listener below is still attached.
        if (lsDatas?.get(position) != null) {
            // isNullOrEmpty sends both a null and an empty URL to the fallback image.
            if (!lsDatas[position].image.isNullOrEmpty()) {
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(lsDatas[position].image)
                    .into(holder.itemView.imvNews)
            } else {
                // No image: fall back to the server's placeholder picture
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(MyAppication.instance?.stringFromJNI()+"Content/images/no-pic.jpg")
                    .into(holder.itemView.imvNews)
            }

            if (!lsDatas[position].subject.isNullOrEmpty()) {
                holder.itemView.tvTitle.text = lsDatas[position].subject
            } else {
                // Setting "" explicitly clears text a recycled row may still hold.
                holder.itemView.tvTitle.text = ""
            }

            if (!lsDatas[position].description.isNullOrEmpty()) {
                holder.itemView.tvDescription.text =
                    lsDatas[position].description
            } else {
                holder.itemView.tvDescription.text = ""
            }

            // The input must start with the yyyy-MM-dd'T'HH:mm:ss pattern; the output drops
            // seconds and puts the day first.
            if (!lsDatas[position].createDate.isNullOrEmpty()) {
                holder.itemView.layoutTime.visibility = View.VISIBLE
                holder.itemView.tvTime.text =
                    SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(lsDatas[position].createDate))
            } else {
                // GONE removes the whole time block, including its space in the layout.
                holder.itemView.layoutTime.visibility = View.GONE
            }
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                customAdapterListener.clickItem(position)
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called.
        if (lsDatas == null) return 0
        return lsDatas.size
    }
}
