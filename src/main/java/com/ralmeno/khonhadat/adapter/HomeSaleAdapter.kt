/*
 * Shows a nullable list of Article listings as cards, each four fifths of the screen wide, with
 * image, price, title, area, direction, bedrooms, category, frontage, location, VIP badge and
 * favourite icon. The favourite icon reads shared state. lsWishList holds article ids, addListWish
 * replaces that list and redraws every row, and the icon only shows while MyAppication.instance
 * has a userLogin. Card taps call clickItem and favourite taps call clickLuuTin, both with the
 * bound position. The adapter never edits lsWishList itself, so new ids must come back through
 * addListWish.
 */
package com.ralmeno.khonhadat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.common.Utils
import com.ralmeno.khonhadat.custom.CustomHomeAdapterListener
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.Article
import kotlinx.android.synthetic.main.row_home_sale.view.*

class HomeSaleAdapter(
    val mActivity: AppCompatActivity,
    val lsDatas: List<Article>?,
    val customAdapterListener: CustomHomeAdapterListener
) : RecyclerView.Adapter<CustomViewHolder>() {
    private val requestOptions: RequestOptions = RequestOptions()
        .placeholder(R.mipmap.ic_launcher)
        .error(R.mipmap.ic_launcher)

    // Ids of favourited articles, matched against each article's id when a row binds.
    val lsWishList = ArrayList<Int>()
    fun addListWish(wishList: ArrayList<Int>){
        // Clear then addAll copies the ids into this adapter's own list, replacing rather than
        // merging the previous set.
        this.lsWishList.clear()
        this.lsWishList.addAll(wishList)
        // Rebinds every row so each favourite icon matches the new id set.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_home_sale, parent, false)
        return CustomViewHolder(v)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // Each card takes four fifths of the screen width
        holder.itemView.layoutParams.width = mActivity.resources?.displayMetrics?.widthPixels!!*4/5
        if (lsDatas?.get(position) != null) {
            // image is a collection, and only its first entry is loaded; the non-empty check
            // guarantees index 0 exists.
            if (!lsDatas[position].image.isNullOrEmpty()) {
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(lsDatas[position].image?.get(0))
                    .into(holder.itemView.imvNews)
            } else {
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(MyAppication.instance?.stringFromJNI()+"Content/images/no-pic.jpg")
                    .into(holder.itemView.imvNews)
            }

            // A null price shows the title_thoa_thuan string and hides the unit label; any number
            // goes through Utils.priceFormatter.
            if (lsDatas[position].price == null) {
                holder.itemView.tvPrice.text = mActivity.getString(R.string.title_thoa_thuan)
                holder.itemView.tvUnit.visibility = View.GONE
            } else {
                holder.itemView.tvUnit.visibility = View.VISIBLE
                holder.itemView.tvPrice.text = Utils.priceFormatter.format(lsDatas[position].price)
            }
            if (!lsDatas[position].subject.isNullOrEmpty()) {
                holder.itemView.tvName.text = lsDatas[position].subject
            } else {
                holder.itemView.tvName.text = ""
            }

            // Example: an area of 75.0 prints as "75.0", removeSuffix gives "75", and title_m2
            // follows it, while 75.5 stays "75.5". A value of zero or less and null both show
            // title_ko_xacdinh.
            if (lsDatas[position].area != null){
                if (lsDatas[position].area!! > 0){
                    holder.itemView.tvDienTich.text = "${
                        lsDatas[position].area.toString().removeSuffix(".0")
                    } ${mActivity.getString(R.string.title_m2)}"
                }else{
                    holder.itemView.tvDienTich.text = mActivity.getString(R.string.title_ko_xacdinh)
                }
            }else{
                holder.itemView.tvDienTich.text = mActivity.getString(R.string.title_ko_xacdinh)
            }

            if (!lsDatas[position].direction.isNullOrEmpty()) {
                holder.itemView.tvHuong.text = lsDatas[position].direction
            } else {
                holder.itemView.tvHuong.text = ""
            }

            if (lsDatas[position].bedroom != null) {
                // Unlike the other labels, the suffix here is a literal rather than a string
                // resource.
                holder.itemView.tvSoPhong.text = "${lsDatas[position].bedroom.toString()} phòng"
            } else {
                holder.itemView.tvSoPhong.text = ""
            }

            if (!lsDatas[position].categoryName.isNullOrEmpty()) {
                holder.itemView.tvLoaiNhaDat.text = lsDatas[position].categoryName
            } else {
                holder.itemView.tvLoaiNhaDat.text = ""
            }

            // Same rule as area, with a plain "m" unit: 4.0 shows as "4 m" and 0 shows
            // title_ko_xacdinh.
            if (lsDatas[position].road != null){
                if (lsDatas[position].road!! > 0){
                    holder.itemView.tvMatTien.text = "${
                        lsDatas[position].road.toString().removeSuffix(".0")
                    } m"
                }else{
                    holder.itemView.tvMatTien.text = mActivity.getString(R.string.title_ko_xacdinh)
                }
            }else{
                holder.itemView.tvMatTien.text = mActivity.getString(R.string.title_ko_xacdinh)
            }

            if (!lsDatas[position].districtName.isNullOrEmpty()) {
                // Only districtName is checked; ciyName is inserted after the comma as it stands.
                holder.itemView.tvViTri.text = "${lsDatas[position].districtName}, ${lsDatas[position].ciyName}"
            } else {
                holder.itemView.tvViTri.text = ""
            }

            // Comparing to true treats a null flag as false; either flag alone shows the badge.
            if (lsDatas[position].isVip == true || lsDatas[position].isSvip == true){
                holder.itemView.imvVIP.visibility = View.VISIBLE
            }else{
                holder.itemView.imvVIP.visibility = View.GONE
            }

            // Logged-out users see no favourite icon at all.
            if (MyAppication.instance?.userLogin == null) {
                holder.itemView.imvFav.visibility = View.GONE
            }else{
                holder.itemView.imvFav.visibility = View.VISIBLE
                // Holds the matching id once found; it stays null when the article is not in
                // lsWishList.
                var ktTimKiem:Int? = null
                // With an empty list, the outline icon is set without reading the article id.
                if (lsWishList.isEmpty()){
                    holder.itemView.imvFav.setImageResource(R.drawable.ic_favorites)
                }else{
                    // Linear scan that stops at the first match. The id!! throws if the article id
                    // is null.
                    for (i in lsWishList) {
                        if (i == lsDatas[position].id!!) {
                            ktTimKiem = i
                            break
                        }
                    }
                    if (ktTimKiem == null) {
                        holder.itemView.imvFav.setImageResource(R.drawable.ic_favorites)
                    } else {
                        holder.itemView.imvFav.setImageResource(R.drawable.ic_favorited)
                    }
                }
            }
            // Logs the full wish list on every bind of a non-null item.
            Utils.Log("list wish adapter: ${lsWishList}")
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is the one captured when this row was bound.
                customAdapterListener.clickItem(position)
            }
        })
        // Attached even when the icon is hidden; customAdapterListener is a non-null type, so the
        // let block always runs.
        holder.itemView.imvFav.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                customAdapterListener?.let {
                    it.clickLuuTin(position)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list gives zero cards.
        if (lsDatas == null) return 0
        return lsDatas.size
    }
}
