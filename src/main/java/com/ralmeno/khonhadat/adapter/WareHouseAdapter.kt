/*
 * Shows a nullable list of WareHouse records as RecyclerView rows, filling name, area, category,
 * location, price, commission, a status-and-date line and a Glide-loaded thumbnail.
 * onCreateViewHolder picks a row layout by view type, but getItemViewType returns only
 * ITEM_VIEW_TYPE2, so onBindViewHolder fills the warehouse row's views. Taps on a row and on its
 * tvDangTin view are passed to the listener with the position captured at bind time.
 */
package com.ralmeno.khonhadat.adapter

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
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.custom.WareHouseAdapterListener
import com.ralmeno.khonhadat.model.WareHouse
import java.text.SimpleDateFormat

class WareHouseAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<WareHouse>?,
    val customAdapterListener: WareHouseAdapterListener
) :
    RecyclerView.Adapter<CustomViewHolder>() {

    /**
     * Built once in init and shared by every image load, so the launcher icon shows while an image
     * loads and when it fails.
     */
    private val requestOptions: RequestOptions

    companion object {
        /**
         * ITEM_VIEW_TYPE1 selects the row_svip layout and ITEM_VIEW_TYPE2 the row_warehouse layout
         * in onCreateViewHolder.
         */
        val ITEM_VIEW_TYPE1 = 0
        val ITEM_VIEW_TYPE2 = 1
    }

    init {
        requestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; any view type
     * other than ITEM_VIEW_TYPE1 gets row_warehouse.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        if (viewType == ITEM_VIEW_TYPE1) {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            val itemView: View = inflater.inflate(R.layout.row_svip, parent, false)
            return CustomViewHolder(itemView)

        } else {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            val itemView: View = inflater.inflate(R.layout.row_warehouse, parent, false)
            return CustomViewHolder(itemView)
        }

    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the warehouse layout
        return ITEM_VIEW_TYPE2
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        // Data fields are bound only for warehouse rows; a holder of another type gets only the
        // click listeners below.
        if (holder.itemViewType == ITEM_VIEW_TYPE2) {
            val tvName = holder.itemView.findViewById<TextView>(R.id.tvName2)
            tvName.text = lsDatas?.get(position)?.name
            // A null area shows the undetermined text; otherwise the unit string is appended after
            // a space, so an area of 120 shows as 120 followed by the title_m2 text.
            if (lsDatas?.get(position)?.area == null) {
                val tvDienTich = holder.itemView.findViewById<TextView>(R.id.tvDienTich2)
                tvDienTich.text = mActivity.getString((R.string.title_ko_xacdinh))
            } else {
                val tvDienTich = holder.itemView.findViewById<TextView>(R.id.tvDienTich2)
                tvDienTich.text = "${lsDatas?.get(position)?.area} ${mActivity.getString((R.string.title_m2))}"
            }
            if (lsDatas?.get(position)?.categoryName == null) {
                val tvLoaiNhaDat = holder.itemView.findViewById<TextView>(R.id.tvLoaiNhaDat2)
                tvLoaiNhaDat.text = mActivity.getString((R.string.title_ko_xacdinh))
            } else {
                val tvLoaiNhaDat = holder.itemView.findViewById<TextView>(R.id.tvLoaiNhaDat2)
                tvLoaiNhaDat.text = lsDatas?.get(position)?.categoryName
            }
            val tvViTri = holder.itemView.findViewById<TextView>(R.id.tvViTri2)
            tvViTri.text = "${lsDatas?.get(position)?.districtName}, ${lsDatas?.get(position)?.cityName}"
            // A missing price, like a missing commission below, shows the title_thoa_thuan text
            // instead of a value.
            if (lsDatas?.get(position)?.price == null) {
                val tvPrice = holder.itemView.findViewById<TextView>(R.id.tvPrice2)
                tvPrice.text = mActivity.getString((R.string.title_thoa_thuan))
            } else {
                val tvPrice = holder.itemView.findViewById<TextView>(R.id.tvPrice2)
                tvPrice.text = lsDatas?.get(position)?.price
            }
            if (lsDatas?.get(position)?.commission == null) {
                val tvHoaHong = holder.itemView.findViewById<TextView>(R.id.tvHoaHong2)
                tvHoaHong.text = mActivity.getString((R.string.title_thoa_thuan))
            } else {
                val tvHoaHong = holder.itemView.findViewById<TextView>(R.id.tvHoaHong2)
                tvHoaHong.text = lsDatas?.get(position)?.commission
            }
            // Starts empty so an empty status leaves the line beginning with " - " when a date
            // follows, and an empty line when neither status nor date exists.
            var stTrangThai = ""
            if (!lsDatas?.get(position)?.status.isNullOrEmpty()) {
                stTrangThai += "${lsDatas?.get(position)?.status}"
            }
            // Prefer the edit date, fall back to the creation date
            if (!lsDatas?.get(position)?.editDate.isNullOrEmpty()) {
                // Any milliseconds after the seconds are ignored, so a date with or without them
                // parses. Output drops seconds and milliseconds.
                stTrangThai = stTrangThai + " - " + SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(lsDatas?.get(position)?.editDate)
                )
            } else if (!lsDatas?.get(position)?.createDate.isNullOrEmpty()) {
                // Same conversion as for editDate, from yyyy-MM-dd'T'HH:mm:ss input to dd/MM/yyyy
                // HH:mm output.
                stTrangThai = stTrangThai + " - " + SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(lsDatas?.get(position)?.createDate)
                )
            }
            val tvTrangThai = holder.itemView.findViewById<TextView>(R.id.tvTrangThai2)
            tvTrangThai.text = stTrangThai
            val image = holder.itemView.findViewById<RoundedImageView>(R.id.imageView2)
            // Only the first entry of images is loaded; with no images the fallback URL is the
            // string returned by stringFromJNI with the no-pic path appended.
            if (!lsDatas?.get(position)?.images.isNullOrEmpty()) {
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(lsDatas?.get(position)?.images?.get(0))
                    .into(image)
            } else {
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load((MyAppication.instance?.stringFromJNI()) + "Content/images/no-pic.jpg")
                    .into(image)
            }
        }
        // Listeners are set again on every bind, replacing those left on a recycled holder; the
        // lambda keeps this bind's position, not a later one.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }
        // A tap on tvDangTin is reported through clickDangTin, separately from the whole-row
        // clickItem.
        holder.itemView.findViewById<TextView>(R.id.tvDangTin).setOnClickListener {
            customAdapterListener.clickDangTin(position)
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so nothing is bound.
        return this.lsDatas?.size ?: 0
    }

}
