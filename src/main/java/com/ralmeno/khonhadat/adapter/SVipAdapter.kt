/*
 * Binds a nullable list of Article listings into row_svip rows, filling the photo, price, area,
 * direction, bedrooms, category, frontage, location, VIP badge and favourite icon from each item.
 * Glide loads the photo with the shared placeholder and error options. The favourite icon depends
 * on two things: whether MyAppication reports a logged-in user, and whether the article id appears
 * in lsWishList. addListWish replaces that list and rebinds all rows. Taps on a row or on its
 * favourite icon pass the position to CustomHomeAdapterListener, which handles them.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomHomeAdapterListener
import com.ralmeno.khonhadat.custom.CustomSVipImageView
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.Article

class SVipAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<Article>?,
    val customAdapterListener: CustomHomeAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {

    /**
     * The launcher icon shows while an image loads and also when the load fails, so a row is never
     * left with an empty image slot.
     */
    private val requestOptions: RequestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

    /**
     * Holds the ids of wished articles. onBindViewHolder checks membership here to pick the filled
     * or the outline favourite drawable.
     */
    val lsWishList = ArrayList<Int>()

    /**
     * Clearing before copying makes the list match the caller's list exactly, with nothing kept
     * from earlier calls. Any row's icon may change, so every row is rebound.
     */
    fun addListWish(wishList:ArrayList<Int>){
        lsWishList.clear()
        lsWishList.addAll(wishList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_svip, parent, false)
        return CustomViewHolder(view)
    }

    /**
     * Each field is set on both branches because RecyclerView reuses holders, and a reused row
     * would otherwise keep the previous item's text or visibility.
     */
    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        if (lsDatas?.get(position) != null) {
//             imvNews
            if(lsDatas[position].image != null && lsDatas[position].image?.isNotEmpty() == true){
                // Only the first image of the article is shown.
                Glide.with(mActivity)
                        .setDefaultRequestOptions(requestOptions)
                        .load(lsDatas[position].image?.get(0))
                        .into(holder.itemView.findViewById<CustomSVipImageView>(R.id.imvNews))
            }else{
                // With no images, the URL is the string from
                // MyAppication.instance?.stringFromJNI() followed by the fixed no-pic path.
                Glide.with(mActivity)
                        .setDefaultRequestOptions(requestOptions)
                        .load(MyAppication.instance?.stringFromJNI() + "Content/images/no-pic.jpg")
                        .into(holder.itemView.findViewById<CustomSVipImageView>(R.id.imvNews))
            }

            //tvPrice
            if (lsDatas[position].price == null) {
                // A null price shows the negotiable title and hides the unit label. The else
                // branch makes the unit label visible again for recycled rows.
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text = mActivity.getString(R.string.title_thoa_thuan)
                holder.itemView.findViewById<TextView>(R.id.tvUnit).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvUnit).visibility = View.VISIBLE
                // Utils.priceFormatter formats the price.
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text = Utils.priceFormatter.format(lsDatas[position].price)
            }
            //              tvName
            if (!lsDatas[position].subject.isNullOrEmpty())
                holder.itemView.findViewById<TextView>(R.id.tvName).text = lsDatas[position].subject
            else holder.itemView.findViewById<TextView>(R.id.tvName).text = ""

            //tvDienTich
            if (lsDatas[position].area != null && lsDatas[position].area!! > 0) {
                // Area text such as 120.0 becomes "120" followed by the m2 title, while 75.5 stays
                // "75.5". A zero or negative area shows the undetermined title.
                holder.itemView.findViewById<TextView>(R.id.tvDienTich).text = lsDatas[position].area.toString().removeSuffix(".0") + " " + mActivity.getString(R.string.title_m2)
            } else
                holder.itemView.findViewById<TextView>(R.id.tvDienTich).text = mActivity.getString(R.string.title_ko_xacdinh)
            //tvHuong
            if (!lsDatas[position].direction.isNullOrEmpty())
                holder.itemView.findViewById<TextView>(R.id.tvHuong).text = lsDatas[position].direction
            else holder.itemView.findViewById<TextView>(R.id.tvHuong).text = ""
            //                tvSoPhong
            if (lsDatas[position].bedroom != null)
                // The bedroom count is followed by the literal " phòng".
                holder.itemView.findViewById<TextView>(R.id.tvSoPhong).text = lsDatas[position].bedroom.toString() + " phòng"
            else holder.itemView.findViewById<TextView>(R.id.tvSoPhong).text = ""

            //tvLoaiNhaDat
            if (!lsDatas[position].categoryName.isNullOrEmpty())
                holder.itemView.findViewById<TextView>(R.id.tvLoaiNhaDat).text = lsDatas[position].categoryName
            else holder.itemView.findViewById<TextView>(R.id.tvLoaiNhaDat).text = ""

            //tvMatTien
            if (lsDatas[position].road != null && lsDatas[position].road!! > 0) {
                // Frontage is trimmed the same way as area, so 4.0 shows as "4 m". Zero or
                // negative shows the undetermined title.
                holder.itemView.findViewById<TextView>(R.id.tvMatTien).text = lsDatas[position].road.toString().removeSuffix(".0") + " m"
            } else
                holder.itemView.findViewById<TextView>(R.id.tvMatTien).text = mActivity.getString(R.string.title_ko_xacdinh)

            //tvViTri
            if (!lsDatas[position].districtName.isNullOrEmpty())
                // The district shows only when it is non-empty, and ciyName is appended after a
                // comma without its own check.
                holder.itemView.findViewById<TextView>(R.id.tvViTri).text = lsDatas[position].districtName + ", " + lsDatas[position].ciyName
            else holder.itemView.findViewById<TextView>(R.id.tvViTri).text = ""
            //imvVIP
            if (lsDatas[position].isVip == true || lsDatas[position].isSvip == true) {
                holder.itemView.findViewById<ImageView>(R.id.imvVIP).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.imvVIP).visibility = View.GONE
            }
            // With no logged-in user the favourite icon is hidden, and the wish list is not
            // consulted.
            if(MyAppication.instance?.getUserLogin() == null ){
                holder.itemView.findViewById<ImageView>(R.id.imvFav).visibility = View.GONE
            }else {
                holder.itemView.findViewById<ImageView>(R.id.imvFav).visibility = View.VISIBLE
                // The filled icon is used when the article id is in lsWishList. In every other
                // case the outline icon is used.
                if(lsWishList.isNotEmpty() && lsWishList.contains(lsDatas[position].id!!)){
                    holder.itemView.findViewById<ImageView>(R.id.imvFav).setImageResource(R.drawable.ic_favorited)
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.imvFav).setImageResource(R.drawable.ic_favorites)
                }
            }
        }


        // These listeners are set outside the item check, so every row responds to taps. The
        // position captured at bind time is what the listener receives.
        holder.itemView.setOnClickListener {
            this.customAdapterListener.clickItem(position)
        }
        //imvFav
        holder.itemView.findViewById<ImageView>(R.id.imvFav).setOnClickListener {
            // A favourite tap goes to clickLuuTin rather than clickItem, so the listener can tell
            // the two actions apart.
            this.customAdapterListener.clickLuuTin(position)
        }

    }

    /**
     * A null list yields zero rows.
     */
    override fun getItemCount(): Int {
        if(lsDatas != null){
            return lsDatas.size
        }else{
            return 0
        }
    }
}
