/*
 * Shows a list of DSTinRao posts as RecyclerView rows built from row_danh_sach_tin_rao_vat. Each
 * bind fills the text fields from one item, loads a thumbnail with Glide, and picks which action
 * buttons show based on the loaitin string. Taps on the row or its buttons go to
 * DanhSachTinRaoListener as the row's position. The adapter keeps the caller's list by reference,
 * so getItemCount and binding read the list as it is now. Callers who change lsDatas must also
 * send the matching notify call.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.activity.DanhSachTinRaoVatActivity
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.custom.DanhSachTinRaoListener
import com.ralmeno.khonhadat.model.DSTinRao

import java.text.SimpleDateFormat

/**
 * mActivity is used for string resources and as the Glide context. loaitin decides the button
 * layout for every row, because all rows share one list type.
 */
class DanhSachTinRaoVatAdapter (val mActivity: AppCompatActivity, val loaitin: String, val lsDatas: MutableList<DSTinRao>, val customAdapterListener: DanhSachTinRaoListener) : RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions = RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_danh_sach_tin_rao_vat,parent,false)
        return CustomViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val item = lsDatas[position]
        holder.itemView.findViewById<TextView>(R.id.tvName).text = item.name
        // A null id gives a null text, which the TextView shows as empty. The view count below is
        // cleared to an empty string for the same reason.
        holder.itemView.findViewById<TextView>(R.id.tvMaTin).text = item.id?.toString()
        if (item.view != null)
            holder.itemView.findViewById<TextView>(R.id.tvLuotXem).text = item.view.toString()
        else holder.itemView.findViewById<TextView>(R.id.tvLuotXem).text = ""
        holder.itemView.findViewById<TextView>(R.id.tvLoaiBDS).text = item.categoryName

        // Only an explicit true shows "Đã duyệt". Both null and false show "Chưa duyệt".
        if (item.active != null && item.active == true)
            holder.itemView.findViewById<TextView>(R.id.tvDaDuyet).text = "Đã duyệt"
        else
            holder.itemView.findViewById<TextView>(R.id.tvDaDuyet).text = "Chưa duyệt"

        // A missing price shows the negotiable-price string resource instead of a formatted
        // number.
        if (item.price == null)
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = mActivity.getString(R.string.title_thoa_thuan)
        else
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = Utils.getPriceFormatter().format(item.price)

        val createDate = item.createDate
        if (!createDate.isNullOrEmpty()) {
            // Converts a timestamp such as yyyy-MM-ddTHH:mm:ss.SSS into dd/MM/yyyy HH:mm. Both
            // formats use the device's default locale and time zone. Text that does not match the
            // input pattern makes parse throw.
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(createDate))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = ""
        }

        val images = item.images
        // Only the first image is loaded; a null or empty list loads the server's no-pic picture.
        if (!images.isNullOrEmpty()) {
            Glide.with(mActivity).load(images[0]).into(holder.itemView.findViewById<RoundedImageView>(R.id.imageView))
        } else {
            Glide.with(mActivity).load(MyAppication.instance?.stringFromJNI() + "Content/images/no-pic.jpg").into(holder.itemView.findViewById<RoundedImageView>(R.id.imageView))
        }

        // Each branch sets every toggled view explicitly. A recycled holder may still carry the
        // visibility, label or icon from a row bound under another branch. The first LIST_LOAI_TIN
        // entry shows all actions. The fourth entry hides bump-to-top and VIP, keeps delete, and
        // turns edit into "Khôi phục". Any other entry shows bump-to-top, VIP and edit, and hides
        // delete.
        if (loaitin == DanhSachTinRaoVatActivity.LIST_LOAI_TIN[0]) {
            holder.itemView.findViewById<LinearLayout>(R.id.layoutCapNhatLenDau).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.layoutDangTinVIP).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.viewDangTinVIP).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.layoutXoaTin).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.viewXoaTin).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.imvSuaTin).setImageResource(R.drawable.ic_sua_tin)
            holder.itemView.findViewById<TextView>(R.id.tvSuaTin).text = "Sửa tin"
        }
        else if (loaitin == DanhSachTinRaoVatActivity.LIST_LOAI_TIN[3]) {
            holder.itemView.findViewById<LinearLayout>(R.id.layoutCapNhatLenDau).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.layoutDangTinVIP).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.viewDangTinVIP).visibility = View.GONE
            holder.itemView.findViewById<LinearLayout>(R.id.layoutXoaTin).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.viewXoaTin).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvSuaTin).text = "Khôi phục"
            holder.itemView.findViewById<ImageView>(R.id.imvSuaTin).setImageResource(R.drawable.ic_restore)
        }
        else {
            holder.itemView.findViewById<LinearLayout>(R.id.layoutCapNhatLenDau).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.layoutDangTinVIP).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.viewDangTinVIP).visibility = View.VISIBLE
            holder.itemView.findViewById<LinearLayout>(R.id.layoutXoaTin).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.viewXoaTin).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvSuaTin).text = "Sửa tin"
            holder.itemView.findViewById<ImageView>(R.id.imvSuaTin).setImageResource(R.drawable.ic_sua_tin)
        }

        // Listeners are replaced on every bind. Each one reports the position this holder was
        // bound at, not a position looked up at tap time.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.layoutCapNhatLenDau).setOnClickListener {
            customAdapterListener.clickCapNhatLenDau(position)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.layoutDangTinVIP).setOnClickListener {
            customAdapterListener.clickDangTinVIP(position)
        }

        // The same button calls clickRestore for the fourth list type, matching its "Khôi phục"
        // label. For every other list type it calls clickSuaTin.
        holder.itemView.findViewById<LinearLayout>(R.id.layoutSuaTin).setOnClickListener {
            if (loaitin == DanhSachTinRaoVatActivity.LIST_LOAI_TIN[3]) {
                customAdapterListener.clickRestore(position)
            }
            else
                customAdapterListener.clickSuaTin(position)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.layoutXoaTin).setOnClickListener {
            customAdapterListener.clickXoaTin(position)
        }
    }

    /**
     * The count is read live from lsDatas, so it always matches the list that onBindViewHolder
     * indexes.
     */
    override fun getItemCount(): Int {
        return lsDatas.size
    }
}
