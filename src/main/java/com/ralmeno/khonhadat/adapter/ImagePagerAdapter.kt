package com.ralmeno.khonhadat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide

/**
 * One full-size picture per page. The list is kept by reference: callers fill it later and call
 * notifyDataSetChanged, and POSITION_NONE makes the pager rebuild every page then.
 */
class ImagePagerAdapter(private val activity: Context, private val listImage: List<String>) : PagerAdapter() {

    override fun getCount(): Int {
        return listImage.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return (view === `object`)
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(activity)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        Glide.with(activity).load(listImage[position]).into(imageView)
        (container as ViewPager).addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}
