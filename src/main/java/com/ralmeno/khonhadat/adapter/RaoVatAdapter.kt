/*
 * Shows a nullable list of RaoVat listings in a RecyclerView, using one of two row layouts per
 * item. getItemViewType picks the type from each item's isSvip flag, onCreateViewHolder inflates
 * row_svip2 or row_sale_type2 for that type, and onBindViewHolder fills the matching set of views
 * by reading lsDatas again at the bound position. Absent fields fall back to shared string
 * resources, and images load through Glide with one shared RequestOptions. Row taps are passed on
 * as positions to the CustomAdapterListener given by the caller.
 */
package com.ralmeno.khonhadat.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomSVipImageView
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.RaoVat

/**
 * mActivity supplies string and color resources and the Glide lifecycle for every row; lsDatas may
 * be null, and getItemCount then reports zero rows.
 */
class RaoVatAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<RaoVat>?,
    val customAdapterListener: CustomAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {

    /**
     * Built once and reused by every Glide load, so both the in-flight placeholder and the failure
     * image are the launcher icon.
     */
    private val requestOptions: RequestOptions = RequestOptions().placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    /**
     * The viewType received here is the value returned by getItemViewType, so ITEM_VIEW_TYPE1 gets
     * the svip layout and any other value gets the sale layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return if (viewType == ITEM_VIEW_TYPE1) {
            CustomViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_svip2, parent, false)
            )
        } else {
            CustomViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_sale_type2, parent, false)
            )
        }
    }

    /**
     * Requires a non-null list and a non-null isSvip on every item, because the !! throws on null;
     * true maps to ITEM_VIEW_TYPE1 (0) and false to ITEM_VIEW_TYPE2 (1).
     */
    override fun getItemViewType(position: Int): Int {
        val isSvip = lsDatas?.get(position)?.isSvip!!
        return if (isSvip) ITEM_VIEW_TYPE1 else ITEM_VIEW_TYPE2
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // Branching on the holder's own view type keeps the view ids below in step with the layout
        // that was actually inflated for it, since each branch looks up ids that exist only in its
        // layout.
        val type = holder.itemViewType
        when {
            // Every type other than ITEM_VIEW_TYPE2 lands here, which with the two defined types
            // means the row_svip2 layout.
            type != ITEM_VIEW_TYPE2 -> {
                holder.itemView.findViewById<TextView>(R.id.tvName).text =
                    lsDatas?.get(position)?.subject

                val area = lsDatas?.get(position)?.area
                // Each optional field is bound the same way: null shows title_ko_xacdinh,
                // otherwise the value with a suffix; for example area 80 becomes "80 " followed by
                // the title_m2 string.
                if (area == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvDienTich).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvDienTich).text =
                        "${lsDatas?.get(position)?.area} ${mActivity.getString(R.string.title_m2)}"
                }

                val direction = lsDatas?.get(position)?.direction
                if (direction == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvHuong).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvHuong).text =
                        lsDatas?.get(position)?.direction
                }

                val bedroom = lsDatas?.get(position)?.bedroom
                if (bedroom == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvSoPhong).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    // The bedroom suffix is a literal rather than a string resource, so bedroom 3
                    // shows "3 Phòng ngủ".
                    holder.itemView.findViewById<TextView>(R.id.tvSoPhong).text =
                        "${lsDatas?.get(position)?.bedroom} Phòng ngủ"
                }

                val categoryName = lsDatas?.get(position)?.categoryName
                if (categoryName == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvLoaiNhaDat).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvLoaiNhaDat).text =
                        lsDatas?.get(position)?.categoryName
                }

                val road = lsDatas?.get(position)?.road
                if (road == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvMatTien).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    // A road value of 5 is shown as "5 m".
                    holder.itemView.findViewById<TextView>(R.id.tvMatTien).text =
                        "${lsDatas?.get(position)?.road} m"
                }

                // There is no null check here, so a missing district or city name is printed as
                // the text "null" by the string template.
                holder.itemView.findViewById<TextView>(R.id.tvViTri).text =
                    "${lsDatas?.get(position)?.districtName}, ${lsDatas?.get(position)?.ciyName}"

                val price = lsDatas?.get(position)?.price
                // A null price shows title_thoa_thuan instead of the undetermined-value text;
                // otherwise the number is formatted by Utils.priceFormatter and followed by the
                // item's unit.
                if (price == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
                        mActivity.getString(R.string.title_thoa_thuan)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
                        "${Utils.priceFormatter.format(lsDatas?.get(position)?.price)} ${lsDatas?.get(position)?.unit}"
                }


                // A null or empty image list takes the else path; otherwise only the first URL is
                // loaded.
                if (!lsDatas?.get(position)?.image.isNullOrEmpty()) {
                    Glide.with(mActivity).setDefaultRequestOptions(requestOptions)
                        .load(lsDatas?.get(position)?.image?.get(0))
                        .into(holder.itemView.findViewById<CustomSVipImageView>(R.id.imvNews))
                } else {
                    //load no-pic
                    Glide.with(mActivity).setDefaultRequestOptions(requestOptions)
                        .load(MyAppication.getInstance()?.stringFromJNI() + "Content/images/no-pic.jpg")
                        .into(holder.itemView.findViewById<CustomSVipImageView>(R.id.imvNews))
                }
            }
            else -> {

                // The !! makes a non-null isVip a precondition for items shown with this layout.
                val vip = lsDatas?.get(position)?.isVip!!
                if (vip) {
                    holder.itemView.findViewById<TextView>(R.id.tvName2)
                        .setTextColor(mActivity.resources.getColor(R.color.color_remove))
                    holder.itemView.findViewById<CardView>(R.id.cardView)
                        .setCardBackgroundColor(Color.parseColor("#FFE8E6"))
                } else {

                    // The non-VIP colors are set explicitly because holders are recycled; without
                    // this a row bound after a VIP row would keep the highlight color and
                    // background.
                    holder.itemView.findViewById<TextView>(R.id.tvName2)
                        .setTextColor(mActivity.resources.getColor(R.color.colorPrimary))
                    holder.itemView.findViewById<CardView>(R.id.cardView)
                        .setCardBackgroundColor(Color.parseColor("#ffffff"))
                }

                holder.itemView.findViewById<TextView>(R.id.tvName2).text =
                    lsDatas?.get(position)?.subject

                // These fallbacks repeat the svip branch field by field, but they write to the ids
                // with the 2 suffix from row_sale_type2.
                val area = lsDatas?.get(position)?.area
                if (area == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvDienTich2).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvDienTich2).text =
                        "${lsDatas?.get(position)?.area} ${mActivity.getString(R.string.title_m2)}"
                }

                val direction = lsDatas?.get(position)?.direction
                if (direction == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvHuong2).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvHuong2).text =
                        lsDatas?.get(position)?.direction
                }

                val bedroom = lsDatas?.get(position)?.bedroom
                if (bedroom == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvSoPhong2).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvSoPhong2).text =
                        "${lsDatas?.get(position)?.bedroom} Phòng ngủ"
                }

                val categoryName = lsDatas?.get(position)?.categoryName
                if (categoryName == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvLoaiNhaDat2).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvLoaiNhaDat2).text =
                        lsDatas?.get(position)?.categoryName
                }

                val road = lsDatas?.get(position)?.road
                if (road == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvMatTien2).text =
                        mActivity.getString(R.string.title_ko_xacdinh)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvMatTien2).text =
                        "${lsDatas?.get(position)?.road} m"
                }

                holder.itemView.findViewById<TextView>(R.id.tvViTri2).text =
                    "${lsDatas?.get(position)?.districtName}, ${lsDatas?.get(position)?.ciyName}"

                // The price follows the same rule as the svip branch: null gives the negotiable
                // text, otherwise the formatted price plus the unit.
                val price = lsDatas?.get(position)?.price
                if (price == null) {
                    holder.itemView.findViewById<TextView>(R.id.tvPrice2).text =
                        mActivity.getString(R.string.title_thoa_thuan)
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvPrice2).text =
                        "${Utils.priceFormatter.format(lsDatas?.get(position)?.price)} ${lsDatas?.get(position)?.unit}"
                }

                // Images here go into a RoundedImageView, while the svip layout uses
                // CustomSVipImageView; when there is no image, the fallback path is appended to
                // the prefix returned by stringFromJNI.
                if (!lsDatas?.get(position)?.image.isNullOrEmpty()) {
                    Glide.with(mActivity).setDefaultRequestOptions(requestOptions)
                        .load(lsDatas?.get(position)?.image?.get(0))
                        .into(holder.itemView.findViewById<RoundedImageView>(R.id.imageView2))
                } else {
                    //load no-pic
                    Glide.with(mActivity).setDefaultRequestOptions(requestOptions)
                        .load(MyAppication.getInstance()?.stringFromJNI() + "Content/images/no-pic.jpg")
                        .into(holder.itemView.findViewById<RoundedImageView>(R.id.imageView2))
                }
            }

        }

        // A new listener is attached on every bind and reports the position captured at bind time.
        holder.itemView.setOnClickListener {
            customAdapterListener.clickItem(position)
        }

    }


    /**
     * Treats a null list as empty, so RecyclerView never calls the other methods that index into
     * it.
     */
    override fun getItemCount(): Int {
        return lsDatas?.size ?: 0
    }

    /**
     * These values are only compared against each other in this class, and getItemViewType returns
     * them to RecyclerView as the view types.
     */
    companion object {
        val ITEM_VIEW_TYPE1: Int = 0
        val ITEM_VIEW_TYPE2: Int = 1
    }

}
