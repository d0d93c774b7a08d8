/*
 * Lists City entries in a RecyclerView using row_tinh_thanh rows, showing each city's name and a
 * check icon whose visibility follows that City's check flag. A tap passes the row position to
 * customAdapterListener.clickItem. The adapter never changes check flags itself, so a different
 * check mark appears only after the data changes and the rows are bound again.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.City
import kotlinx.android.synthetic.main.row_tinh_thanh.view.*

class TinhThanhAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<City>?,
    val customAdapterListener: CustomAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_tinh_thanh, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        lsDatas?.get(position)?.let {
            with(holder.itemView) {
                tvCityName.text = lsDatas?.get(position)?.name
            }
        }
        // Every City must carry a non-null check, since !! throws on null. GONE rather than
        // INVISIBLE also frees the icon's space in the row.
        if (lsDatas?.get(position)?.check!!) {
            holder.itemView.imvCheck.visibility = View.VISIBLE
        } else {
            holder.itemView.imvCheck.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    // A null list counts as empty, giving zero rows.
    override fun getItemCount() = lsDatas?.size ?: 0
}
