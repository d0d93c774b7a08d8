/*
 * Shows a grid of image tiles for a list of image sources, where a string starting with "http" is
 * loaded from the network through Glide and any other string is loaded as a local file path. The
 * final position uses a separate "add image" layout. getItemViewType picks that layout, and
 * onCreateViewHolder and onBindViewHolder branch on the same view type. Taps go out through
 * ImageDangTinAdapterListener: the delete icon on an image tile reports its position, and the add
 * tile calls clickAddImage.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.custom.ImageDangTinAdapterListener
import com.ralmeno.khonhadat.custom.SquareImageView
import java.io.File

class ImageDangTinAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: MutableList<String>?,
    val customAdapterListener: ImageDangTinAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions().placeholder(R.mipmap.ic_launcher).error(
        R.mipmap.ic_launcher
    )

    companion object {
        // View type for a normal image tile, inflated from row_image_dang_tin.
        val ITEM_VIEW_TYPE1 = 0
        // View type for the add tile, inflated from row_add_image_dang_tin.
        val ITEM_VIEW_TYPE2 = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        if (viewType == ITEM_VIEW_TYPE1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_image_dang_tin, parent, false)
            return CustomViewHolder(view)
        }
        else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_add_image_dang_tin, parent, false)
            return CustomViewHolder(view)
        }

    }

    // The last position is always the "add image" tile
    override fun getItemViewType(position: Int): Int {
        // With 3 entries, itemCount is 3, so position 2 gets ITEM_VIEW_TYPE2 and positions 0 and 1
        // get ITEM_VIEW_TYPE1.
        if (position == itemCount-1)
            return ITEM_VIEW_TYPE2
        return ITEM_VIEW_TYPE1
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (holder.itemViewType == ITEM_VIEW_TYPE1) {
            // A string starting with http is handed to Glide as a URL, and anything else is
            // wrapped in File so that Glide reads it from local storage.
            if (lsDatas?.get(position)?.startsWith("http")!!) Glide.with(mActivity).load(lsDatas?.get(position)).into(
                holder.itemView.findViewById<SquareImageView>(R.id.imageView)
            )
            else Glide.with(mActivity).load(File(lsDatas!![position])).into(holder.itemView.findViewById<SquareImageView>(R.id.imageView))
            holder.itemView.findViewById<ImageView>(R.id.imvDelete).setOnClickListener {
                // Passes the position from this bind to the listener, so the listener learns which
                // tile's delete icon was tapped.
                customAdapterListener.clickItem(position)
            }
        }
        else {
            holder.itemView.setOnClickListener {
                customAdapterListener.clickAddImage()
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero items, so not even the add tile is shown.
        if (lsDatas != null)
            return lsDatas.size
        return 0
    }
}
