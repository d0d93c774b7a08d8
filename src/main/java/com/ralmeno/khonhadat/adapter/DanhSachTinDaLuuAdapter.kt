/*
 * Binds a mutable list of DSTinRao records to RecyclerView rows, all inflated from one row layout.
 * Each bind fills name, id, view count, category, approval status, price, creation time and one
 * image for its position. Images load through Glide into a RoundedImageView. A row click reports
 * the bound position to the CustomHomeAdapterListener given at construction. Rows read the list by
 * index on every bind, so the list and getItemCount must stay in step.
 */
package com.ralmeno.khonhadat.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomHomeAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.DSTinRao

import java.text.SimpleDateFormat

class DanhSachTinDaLuuAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: MutableList<DSTinRao>,
    val customAdapterListener: CustomHomeAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions: RequestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        // The row is inflated with attachToRoot false because RecyclerView attaches the view
        // itself.
        val listItem: View = layoutInflater.inflate(R.layout.row_danh_sach_tin_rao_vat, parent, false)
        return CustomViewHolder(listItem)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        holder.itemView.findViewById<TextView?>(R.id.tvName).text = lsDatas[position].name
        holder.itemView.findViewById<TextView?>(R.id.tvMaTin).text =
            lsDatas[position].id?.toString()
        // The view count is written only when present; with a null count the TextView is not
        // touched on this bind.
        if (lsDatas[position].view != null) {
            holder.itemView.findViewById<TextView?>(R.id.tvLuotXem).text =
                lsDatas[position].view.toString()
        }

        holder.itemView.findViewById<TextView?>(R.id.tvLoaiBDS).text =
            lsDatas[position].categoryName

        // A null active flag is treated the same as false, so only an explicit true selects the
        // first status text.
        if (lsDatas[position].active != null && lsDatas[position].active!!) {
            holder.itemView.findViewById<TextView?>(R.id.tvDaDuyet).text = "Đã duyệt"
        } else {
            holder.itemView.findViewById<TextView?>(R.id.tvDaDuyet).text = "Chưa duyệt"
        }

        // A null price shows the title_thoa_thuan string resource in place of a number; any other
        // value goes through the shared formatter from Utils.
        if (lsDatas?.get(position)?.price == null) {
            holder.itemView.findViewById<TextView?>(R.id.tvPrice).text =
                mActivity.getString(R.string.title_thoa_thuan)
        } else {
            holder.itemView.findViewById<TextView?>(R.id.tvPrice).text =
                Utils.getPriceFormatter().format(lsDatas?.get(position)?.price)
        }

        // createDate is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSS and shown as dd/MM/yyyy
        // HH:mm. A null or empty value clears the text, so a reused row does not keep the previous
        // time.
        if (lsDatas[position].createDate?.isNotEmpty() == true) {
            holder.itemView.findViewById<TextView?>(R.id.tvTime).text =
                SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(
                        lsDatas[position].createDate
                    )
                )
        } else {
            holder.itemView.findViewById<TextView?>(R.id.tvTime).text = ""
        }

        // Only the first image of the list is loaded into the row; without one, the server's
        // no-pic picture is.
        if (lsDatas[position].images?.isNotEmpty() == true) {
            Glide.with(mActivity).load(lsDatas[position].images?.get(0)).into(
                holder.itemView.findViewById<RoundedImageView>(
                    R.id.imageView
                )
            )
        } else {
            Glide.with(mActivity).load(MyAppication.instance?.stringFromJNI() + "Content/images/no-pic.jpg")
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.imageView))
        }

        // The listener captures the position passed to this bind, not a position looked up at
        // click time.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
    }

    override fun getItemCount(): Int {
        // Returns the list size, falling back to 0 when the size expression yields null.
        return lsDatas?.size ?: 0
    }
}
