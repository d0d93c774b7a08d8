/*
 * Builds one section of a sectioned RecyclerView from a MoreCategory: a header row for the
 * category and one item row per entry in its childs list. The StatelessSection base inflates
 * row_header_more and row_item_more and calls the get and bind methods here. Positions passed to
 * onBindItemViewHolder count from the start of this section. index is the section's place in the
 * list and decides whether the header shows viewTop. Taps go out through MoreSectionListener: the
 * header reports the whole MoreCategory, and each item reports its ArticleCategory child.
 */
package com.ralmeno.khonhadat.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.ArticleCategory
import com.ralmeno.khonhadat.model.MoreCategory
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class MoreSectionAdapter(val mActivity: Activity, val index: Int, val moreCategory: MoreCategory, val moreSectionListener: MoreSectionListener) : StatelessSection(
    SectionParameters.builder()
    .itemResourceId(R.layout.row_item_more)
    .headerResourceId(R.layout.row_header_more)
    .build()) {

    override fun getContentItemsTotal(): Int {
        // When childs is null, the section shows only its header and no items.
        if (moreCategory.childs != null)
            return moreCategory.childs!!.size
        return 0
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return CustomViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvName).text = moreCategory.childs?.get(position)?.name
        holder.itemView.setOnClickListener {
            // The child is looked up in childs when the tap happens, not at bind time.
            moreSectionListener.clickItem(moreCategory.childs!![position])
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return CustomViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        // Only the first section hides viewTop and every later one shows it. Both branches are
        // needed because a recycled header view keeps its previous visibility.
        if (index == 0) {
            holder?.itemView?.findViewById<View>(R.id.viewTop)?.visibility = View.GONE
        }
        else {
            holder?.itemView?.findViewById<View>(R.id.viewTop)?.visibility = View.VISIBLE
        }
        // Category ids 1, 24 and 9 each select a fixed drawable. For any other id the image is
        // left as inflated or as last set on a recycled header.
        if (moreCategory.id == 1) {
            holder?.itemView?.findViewById<ImageView>(R.id.imageView)?.setImageResource(R.drawable.ic_tintuc)
        }
        else if (moreCategory.id == 24) {
            holder?.itemView?.findViewById<ImageView>(R.id.imageView)?.setImageResource(R.drawable.ic_tvluat)
        }
        else if (moreCategory.id == 9) {
            holder?.itemView?.findViewById<ImageView>(R.id.imageView)?.setImageResource(R.drawable.ic_loikhuyen)
        }

        holder?.itemView?.findViewById<TextView>(R.id.tvCategoryName)?.text = moreCategory.name
        holder?.itemView?.setOnClickListener {
            moreSectionListener.clickHeader(moreCategory)
        }
    }

    /**
     * Lets the host respond to taps: clickHeader receives the section's category and clickItem
     * receives the tapped child.
     */
    interface MoreSectionListener {
        fun clickHeader(moreCategory: MoreCategory)
        fun clickItem(articleCategory: ArticleCategory)
    }
}
