/*
 * Inflates row_tk_ngan_hang for each entry of a nullable string list and reports row taps by
 * position to CustomAdapterListener. The item count is taken straight from the list, with null
 * treated as empty.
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

class TKNganHangAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<String>?,
    val customAdapterListener: CustomAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {

    private val requestOptions: RequestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

    /**
     * There is a single view type, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_tk_ngan_hang, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (lsDatas != null && lsDatas.get(position) != null) {

        }


        // The listener receives the position captured when the row was bound.
        holder.itemView.setOnClickListener {
            this.customAdapterListener.clickItem(position)
        }

    }

    /**
     * A null list yields no rows.
     */
    override fun getItemCount(): Int {
        if(lsDatas != null){
            return lsDatas.size
        }else{
            return 0
        }
    }
}
