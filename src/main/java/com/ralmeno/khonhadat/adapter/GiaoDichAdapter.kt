/*
 * Shows a nullable list of Transaction records in row_giao_dich rows. Each row gets an add or
 * minus icon, and its amount, time and description are filled only when present. A null list
 * yields zero rows, and each tap reports the bound position to customAdapterListener.clickItem.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.Transaction
import kotlinx.android.synthetic.main.row_giao_dich.view.*
import java.text.SimpleDateFormat

@Suppress("NAME_SHADOWING")
class GiaoDichAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<Transaction>?,
    val customAdapterListener: CustomAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val viewItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_giao_dich, parent, false)

        return CustomViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // Only a quantity of exactly 0 gets ic_add. Any other quantity, and a null quantity or
        // null item, makes the comparison false and gets ic_minus.
        if (lsDatas?.get(position)?.quantity == 0)
            holder.itemView.imvStatus.setImageResource(R.drawable.ic_add)
        else holder.itemView.imvStatus.setImageResource(R.drawable.ic_minus)
        // Each field is cleared first and written only when non-null, so a null amount, time or
        // description shows blank rather than a recycled row's value.
        holder.itemView.tvPoint.text = ""
        holder.itemView.tvTime.text = ""
        holder.itemView.tvDescription.text = ""
        lsDatas?.get(position)?.amount?.let {
            holder.itemView.tvPoint.text =
                Utils.priceFormatter.format(lsDatas?.get(position)?.amount)
        }
        // The time is parsed with the yyyy-MM-dd'T'HH:mm:ss.SSS pattern and shown as dd/MM/yyyy
        // HH:mm. A non-null string in any other shape makes parse throw ParseException.
        lsDatas?.get(position)?.datetime?.let {
            holder.itemView.tvTime.text =
                SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(
                        lsDatas?.get(position)?.datetime
                    )
                )
        }
        lsDatas?.get(position)?.description?.let {
            holder.itemView.tvDescription.text = lsDatas?.get(position)?.description
        }

        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        // With a null list the count is 0, so onBindViewHolder is not called and its get calls run
        // only on a present list.
        return lsDatas?.size ?: 0
    }

}
