/*
 * Shows a possibly null list of NewsCategory items as news rows with an image, a title, a summary
 * and a time. A null list gives zero rows. Binding loads the item's image with Glide, or a
 * fallback image when it has none. Title and summary are written only when they have text. The
 * create date is reformatted for display, and the time block is hidden when there is no date.
 * Every row forwards taps to customAdapterListener as its position.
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
import com.ralmeno.khonhadat.model.NewsCategory
import kotlinx.android.synthetic.main.row_home_news.view.*

import java.text.SimpleDateFormat

class CategoryNewsAdapter(val mActivity:AppCompatActivity, val lsDatas : List<NewsCategory>?, val customAdapterListener: CustomAdapterListener) : RecyclerView.Adapter<CustomViewHolder>() {

    private val requestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        var itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_home_news, parent, false)
        return CustomViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // lsDatas is a val, so after this check the compiler treats it as non-null inside the
        // block, which lets the lines below index it without safe calls.
        if (lsDatas?.get(position) != null) {
            if (lsDatas[position].image != null && lsDatas[position].image!!.isNotEmpty()) {
                // Glide.with(mActivity) ties the request to the activity's lifecycle. The default
                // options show the launcher icon while the image loads and if it fails.
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(lsDatas[position].image)
                    .into(holder.itemView.imvNews)
            } else {
                // With no image, the fallback URL is the string returned by stringFromJNI with the
                // relative path of the no-pic image appended.
                var path = MyAppication.instance?.stringFromJNI() + "Content/images/no-pic.jpg"
                Glide.with(mActivity).setDefaultRequestOptions(requestOptions).load(path).into(holder.itemView.imvNews)
            }

            if (lsDatas[position].subject != null && lsDatas[position].subject!!.isNotEmpty()) {
                holder.itemView.tvTitle.text = lsDatas[position].subject
            }

            if (lsDatas[position].sapo != null && lsDatas[position].sapo!!.isNotEmpty()) {
                holder.itemView.tvDescription.text = lsDatas[position].sapo
            }

            if (lsDatas[position].createDate != null && lsDatas[position].createDate!!.isNotEmpty()) {
                holder.itemView.layoutTime.visibility = View.VISIBLE
                // The date is parsed as yyyy-MM-dd'T'HH:mm:ss and shown as dd/MM/yyyy HH:mm, with
                // the day first and the seconds dropped. A string that does not start in the input
                // pattern makes parse throw ParseException.
                holder.itemView.tvTime.text = SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(
                        lsDatas[position].createDate
                    )
                )
            } else {
                // GONE also removes the space the time block takes up, so rows without a date are
                // laid out without it.
                holder.itemView.layoutTime.visibility = View.GONE
            }
        }

        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never called while lsDatas is
        // null.
        return lsDatas?.size ?: 0
    }
}
