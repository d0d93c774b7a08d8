/*
 * Shows a list of PackageInvest records in RecyclerView rows. onCreateViewHolder inflates
 * row_dich_vu_da_su_dung into a CustomViewHolder, and onBindViewHolder fills it from lsDatas at
 * the given position. Each row gets a row number, raovatId, a reformatted creation time, the
 * level, and two amounts formatted by Utils.priceFormatter. Taps go to
 * customAdapterListener.clickItem with the row's position, and getItemCount ties the row count to
 * lsDatas.size.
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
import com.ralmeno.khonhadat.model.PackageInvest
import kotlinx.android.synthetic.main.row_dich_vu_da_su_dung.view.*
import java.text.SimpleDateFormat

@Suppress("NAME_SHADOWING")
class DichVuSuDungAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<PackageInvest>,
    val customAdapterListener: CustomAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val viewItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_dich_vu_da_su_dung, parent, false)

        return CustomViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // Row numbers are 1-based: position 0 shows 1, and position 4 shows 5.
        holder.itemView.tvSTT.text = (position + 1).toString()
        holder.itemView.tvMaTin.text = lsDatas[position].raovatId.toString()
        // Converts the stored time from the yyyy-MM-dd'T'HH:mm:ss.SSS pattern to dd/MM/yyyy HH:mm.
        // A non-empty value that does not match makes parse throw ParseException, while a null or
        // empty value goes to the else branch.
        if (!lsDatas[position].createDate.isNullOrEmpty()) {
            holder.itemView.tvNgayDang.text =
                SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(
                        lsDatas[position].createDate
                    )
                )
        } else {
            // The text is cleared explicitly so a recycled row does not keep an earlier item's
            // time.
            holder.itemView.tvNgayDang.text = ""
        }
        holder.itemView.tvCapDoKichHoat.text = lsDatas[position].level.toString()
        holder.itemView.tvSoTienDaNhan.text =
            Utils.priceFormatter.format(lsDatas[position].totalGet)
        holder.itemView.tvSoTienDuocHuong.text =
            Utils.priceFormatter.format(lsDatas[position].totalProfit)

        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        return lsDatas.size
    }

}
