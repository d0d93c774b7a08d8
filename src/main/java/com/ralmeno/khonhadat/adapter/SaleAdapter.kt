/*
 * Lays out a nullable list of strings with two row layouts: the first two positions use row_svip
 * and later positions use row_sale_type2. getItemViewType chooses the type from the position
 * alone, and onCreateViewHolder inflates the matching layout. Row taps report the position to
 * CustomAdapterListener.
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

class SaleAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<String>?,
    val customAdapterListener: CustomAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {

    private val requestOptions: RequestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

    companion object {
        val ITEM_VIEW_TYPE1 = 0
        val ITEM_VIEW_TYPE2 = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // Any type other than ITEM_VIEW_TYPE1 falls through to row_sale_type2.
        if (viewType == ITEM_VIEW_TYPE1) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_svip, parent, false)
            return CustomViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_sale_type2, parent, false)
            return CustomViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0 and 1 give ITEM_VIEW_TYPE1, and position 2 onward gives ITEM_VIEW_TYPE2,
        // regardless of the data.
        if (position < 2) return ITEM_VIEW_TYPE1
        else return ITEM_VIEW_TYPE2
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (lsDatas != null && lsDatas.get(position) != null) {

        }


        // The whole row is clickable, and the listener gets the position bound here.
        holder.itemView.setOnClickListener {
            this.customAdapterListener.clickItem(position)
        }

    }

    /**
     * A null list gives zero rows.
     */
    override fun getItemCount(): Int {
        if(lsDatas != null){
            return lsDatas.size
        }else{
            return 0
        }
    }
}
