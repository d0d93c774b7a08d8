/*
 * Binds a list of Project records to a RecyclerView, with two row layouts chosen by view type.
 * onCreateViewHolder inflates the layout for the type that getItemViewType returns.
 * onBindViewHolder then fills that layout from lsDatas[position] and loads the project's first
 * image with Glide. When the project has no images, it loads a fallback picture whose URL is the
 * application's JNI string joined with a relative path. All image loads share requestOptions for
 * placeholder and error images. Tapping a row reports only its adapter position to the
 * CustomAdapterListener.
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
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.custom.CustomSVipImageView
import com.ralmeno.khonhadat.custom.CustomViewHolder
import com.ralmeno.khonhadat.model.Project

class ProjectAdapter : RecyclerView.Adapter<CustomViewHolder> {
    /**
     * View type values returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        val ITEM_VIEW_TYPE1 = 0
        val ITEM_VIEW_TYPE2 = 1
    }

    val mActivity: AppCompatActivity
    val lsDatas: List<Project>
    val customAdapterListener: CustomAdapterListener
    /**
     * Shared by every Glide request in this adapter: the launcher icon is shown while an image
     * loads and when a load fails.
     */
    private val requestOptions =
        RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

    constructor(mActivity: AppCompatActivity, lsDatas: List<Project>, customAdapterListener: CustomAdapterListener) : super()
    {
        this.mActivity = mActivity
        this.lsDatas = lsDatas
        this.customAdapterListener = customAdapterListener
    }

    /**
     * Any view type other than ITEM_VIEW_TYPE1 is given the second layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        if(viewType == ITEM_VIEW_TYPE1)
        {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_project_type1, parent, false)
            return CustomViewHolder(view)
        }
        else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.row_project_type2, parent, false)
            return CustomViewHolder(view)
        }
    }

    /**
     * Every position reports ITEM_VIEW_TYPE2, so each row is inflated from row_project_type2 and
     * bound by the second branch of onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return ITEM_VIEW_TYPE2
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        // The branch follows the holder's own view type, which matches the layout it was inflated
        // with, so each branch reads the view ids of that layout.
        if(holder.itemViewType == ITEM_VIEW_TYPE1)
        {
            holder.itemView.findViewById<TextView>(R.id.tvName1).text = lsDatas[position].name
            // In this layout the text fields are written only when their values are present.
            if (!lsDatas[position].categoryName.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvCategoryName).text = lsDatas[position].categoryName
            }

            if (!lsDatas[position].area.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvDienTich).text = lsDatas[position].area
            }

            if (!lsDatas[position].address.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvViTri).text = lsDatas[position].address
            }

            // price is written whenever it is non-null, even when it is empty, unlike the fields
            // checked with isNullOrEmpty.
            lsDatas[position].price?.let {
                holder.itemView.findViewById<TextView>(R.id.tvGia).text = it
            }

            // Only the first URL in the image list is loaded. A null or empty list falls back to
            // the shared no-picture URL.
            if (!lsDatas[position].image.isNullOrEmpty()){
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(lsDatas[position].image?.get(0))
                    .into(holder.itemView.findViewById<CustomSVipImageView>(R.id.imvNews1))
            }else{
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(MyAppication.instance?.stringFromJNI() + "Content/images/no-pic.jpg")
                    .into(holder.itemView.findViewById<CustomSVipImageView>(R.id.imvNews1))
            }

        }else{
            holder.itemView.findViewById<TextView>(R.id.tvName).text = lsDatas[position].name

            // In the second layout the address view is hidden when the address is empty and shown
            // again otherwise. The other fields fall back to the title_ko_xacdinh string instead
            // of staying blank.
            if (lsDatas[position].address.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvAddress).visibility = View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvAddress).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvAddress).text = lsDatas[position].address
            }

            if (lsDatas[position].price.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvGia2).text = mActivity.getString(R.string.title_ko_xacdinh)
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvGia2).text = lsDatas[position].price
            }

            // Builds the location line from district and city. District A and city B give "A / B".
            // A city alone gives " / B", which keeps the leading separator. With neither value the
            // string stays empty and the fallback text is shown.
            var diaChi = ""
            if(!lsDatas[position].districtName.isNullOrEmpty()){
                diaChi += lsDatas[position].districtName
            }

            if(!lsDatas[position].cityName.isNullOrEmpty()){
                diaChi += " / " + lsDatas[position].cityName
            }

            if (diaChi.isNotEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvViTri2).text = diaChi
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvViTri2).text = mActivity.getString(R.string.title_ko_xacdinh)
            }

            if (lsDatas[position].categoryName.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvLoaiDuAn2).text = mActivity.getString(R.string.title_ko_xacdinh)
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvLoaiDuAn2).text = lsDatas[position].categoryName
            }

            if (lsDatas[position].area.isNullOrEmpty()){
                holder.itemView.findViewById<TextView>(R.id.tvDienTich2).text = mActivity.getString(R.string.title_ko_xacdinh)
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvDienTich2).text = lsDatas[position].area
            }

            // Same image rule as the first layout, loaded into the rounded image view of this
            // layout.
            if (!lsDatas[position].image.isNullOrEmpty()){
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(lsDatas[position].image?.get(0))
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.imvProject))
            }else{
                Glide.with(mActivity)
                    .setDefaultRequestOptions(requestOptions)
                    .load(MyAppication.instance?.stringFromJNI() + "Content/images/no-pic.jpg")
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.imvProject))
            }

        }

        // clickItem receives the position captured when this row was last bound, not the project
        // itself.
        holder.itemView.setOnClickListener(View.OnClickListener {
            customAdapterListener.clickItem(position)
        })
    }


    /**
     * The row count is the size of the list reference passed to the constructor.
     */
    override fun getItemCount(): Int {
        return lsDatas.size
    }

}
