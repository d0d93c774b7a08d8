/*
 * Renders one titled category of news articles as a section of a sectioned RecyclerView, built on
 * the StatelessSection base from the sectionedrecyclerviewadapter library. The constructor hands
 * the header and row layouts to the base class. The library then asks getContentItemsTotal for the
 * row count, creates holders through getItemViewHolder and getHeaderViewHolder, and calls the two
 * bind methods. Every bind reads from the single NewsHeaderCategory held by this section. Taps on
 * the header or on a row go to the NewsSectionListener supplied by the caller.
 */
package com.ralmeno.khonhadat.adapter

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomNewsHomeImageView
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.NewsCategory
import com.ralmeno.khonhadat.model.NewsHeaderCategory
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
import java.text.SimpleDateFormat

class NewsSectionAdapter : StatelessSection {
    val mActivity: Activity
    val index: Int
    val newsCategory: NewsHeaderCategory
    val newsSectionListener: NewsSectionListener

    constructor(
        mActivity: Activity,
        index: Int,
        newsCategory: NewsHeaderCategory,
        newsSectionListener: NewsSectionListener
    ) : super(
        SectionParameters.builder()
            .itemResourceId(R.layout.row_news)
            .headerResourceId(R.layout.row_header_news)
            .build()
    ) {
        this.mActivity = mActivity
        this.index = index
        this.newsCategory = newsCategory
        this.newsSectionListener = newsSectionListener
    }

    /**
     * A null news list counts as zero rows, so the section then shows only its header.
     */
    override fun getContentItemsTotal(): Int {
        return newsCategory.news?.size ?: 0
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return CustomViewHolder(view)
    }

    /**
     * The position here is the index within this section's news list, not the overall adapter
     * position, so it can index newsCategory.news directly.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvName).text = newsCategory.news?.get(position)?.subject
        Glide.with(mActivity)
                .load(newsCategory.news?.get(position)?.image)
                .into(holder.itemView.findViewById<CustomNewsHomeImageView>(R.id.imageView))
        // The description is written only when sapo is non-empty. Otherwise the TextView is
        // emptied, so a recycled row shows no other article's text.
        if (!newsCategory.news?.get(position)?.sapo.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tvDescription).text = newsCategory.news?.get(position)?.sapo
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvDescription).text = ""
        }

        val createDate: String? = newsCategory.news?.get(position)?.createDate
        // With no createDate the whole time layout is hidden. Otherwise it is set visible again,
        // because a recycled row may have been hidden by an earlier bind.
        if (createDate.isNullOrEmpty()){
            holder.itemView.findViewById<LinearLayout>(R.id.layoutTime).visibility = View.GONE
        }else{
            holder.itemView.findViewById<LinearLayout>(R.id.layoutTime).visibility = View.VISIBLE
            // Reparses the API timestamp for display: a value shaped yyyy-MM-ddTHH:mm:ss becomes
            // dd/MM/yyyy HH:mm, dropping the seconds. Both formatters use the device's default
            // locale and time zone, so parsing and formatting apply the same zone.
            fun toExactTime(timestamp: Any): String{
                val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm")
                val apiFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                val date = apiFormat.parse(timestamp.toString())

                return sdf.format(date)
            }
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = toExactTime(createDate)
        }

        // The listener keeps the position captured at bind time and passes the matching article to
        // clickItem.
        holder.itemView.setOnClickListener { v: View ->
            newsSectionListener.clickItem(newsCategory.news?.get(position)!!)
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return CustomViewHolder(view)
    }

    /**
     * The header shows the category name, and a tap hands the whole category to clickHeader.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        holder?.itemView?.findViewById<TextView>(R.id.tvCategoryName)?.text = newsCategory.categoryName
        holder?.itemView?.setOnClickListener { v: View ->
            newsSectionListener.clickHeader(
                newsCategory
            )
        }
    }

    /**
     * Implemented by the host of the sections: clickHeader receives the category and clickItem
     * receives the tapped article.
     */
    interface NewsSectionListener {
        fun clickHeader(newsCategory: NewsHeaderCategory)
        fun clickItem(news: NewsCategory)
    }

}
