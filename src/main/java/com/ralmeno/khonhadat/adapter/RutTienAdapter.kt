/*
 * Lists withdrawal records, one row per Withdraw, showing the formatted amount, the withdraw code,
 * the creation time and the status. Each bind reformats the stored timestamp into a day/month/year
 * hours:minutes form. It also styles the status by whether it equals "hoàn thành", ignoring case.
 * Taps on the status icon are forwarded to the CustomAdapterListener only for rows whose status
 * differs from that value.
 */
package com.ralmeno.khonhadat.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.Withdraw

import java.text.SimpleDateFormat

class RutTienAdapter(val mActivity: AppCompatActivity, val lsDatas : List<Withdraw>,
                     val customAdapterListener: CustomAdapterListener) :
    RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_rut_tien, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvPoint).setText(
            Utils.priceFormatter.format(lsDatas[position].money))
        holder.itemView.findViewById<TextView>(R.id.tvDescription).setText("Mã lệnh: " + lsDatas[position].withdrawCode)
        val formatterDate = SimpleDateFormat("dd/MM/yyyy HH:mm")
        // createDate has to match this pattern, milliseconds included, before formatterDate prints
        // it again in the shorter form.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        val parsedDate = dateFormat.parse(lsDatas[position].createDate)
        val date = formatterDate.format(parsedDate)
        holder.itemView.findViewById<TextView>(R.id.tvTime).setText(date)
        holder.itemView.findViewById<TextView>(R.id.tvStatus).setText(lsDatas[position].status)
        // A match here, in any letter case, gets the first colour and hides the icon while keeping
        // its space, because INVISIBLE is used rather than GONE. Every other status shows the icon
        // in the grey colour.
        if (lsDatas[position].status?.equals("hoàn thành", true)!!){
            holder.itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#1fa085"))
            holder.itemView.findViewById<ImageView>(R.id.imvStatus).setVisibility(View.INVISIBLE)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(Color.parseColor("#8f8f8f"))
            holder.itemView.findViewById<ImageView>(R.id.imvStatus).setVisibility(View.VISIBLE)
        }
        // Only withdrawals that are not yet completed react to a tap on the status icon
        holder.itemView.findViewById<ImageView>(R.id.imvStatus).setOnClickListener {
            // The status is read again when the tap happens, using the position captured at bind
            // time, so the same comparison decides whether the listener is called.
            if (!lsDatas[position].status?.equals("hoàn thành", true)!!){
                customAdapterListener.clickItem(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return lsDatas?.size ?: 0
    }

}
