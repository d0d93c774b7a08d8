/*
 * Supplies the pages of a ViewPager from a list of NewsCategory items, each page showing an image
 * loaded by Glide, a subject and an optional sapo text. instantiateItem builds a page, attaches it
 * and returns the page view itself as its key. That is why isViewFromObject compares by identity
 * and destroyItem removes that same view. A tap on a page's layoutRoot reports its position
 * through CustomAdapterListener.clickItem.
 */
package com.ralmeno.khonhadat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.custom.CustomAdapterListener
import com.ralmeno.khonhadat.model.NewsCategory

class NewsPagerAdapter(private val context: Context, private val lsTopNews: MutableList<NewsCategory>, var customAdapterListener: CustomAdapterListener
) : PagerAdapter() {
    private var layoutInflater: LayoutInflater? = null

    override fun getCount(): Int {
        return lsTopNews.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key returned by instantiateItem is the page view, so identity is enough to match a
        // view to its page.
        return (view === `object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the view is attached to the container by hand further down.
        val view = layoutInflater?.inflate(R.layout.row_viewpager_news, null)
        Glide.with(context).load(lsTopNews[position].image).into(view!!.findViewById(R.id.imageView))
        view.findViewById<TextView>(R.id.tvName)?.text = lsTopNews[position].subject
        // When sapo is null, tvSapo keeps its layout default, because each page is inflated fresh.
        if (lsTopNews[position].sapo != null) {
            view.findViewById<TextView>(R.id.tvSapo)?.text = lsTopNews[position].sapo
        }
        view.findViewById<View>(R.id.layoutRoot).setOnClickListener {
            customAdapterListener.clickItem(position)
        }
        (container as ViewPager).addView(view, 0)
        return view
    }

    /**
     * ViewPager calls this for pages it drops, and the object is the view that instantiateItem
     * returned.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }
}
