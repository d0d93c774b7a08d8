/*
 * Supplies the fragments and tab titles for a pager. getItem maps a position to a new fragment,
 * while the page count and titles both come from Define.TITLES. Positions and titles must
 * therefore line up by index.
 */
package com.ralmeno.khonhadat.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralmeno.khonhadat.common.Define
import com.ralmeno.khonhadat.fragment.HomeFragment
import com.ralmeno.khonhadat.fragment.MoreFragment
import com.ralmeno.khonhadat.fragment.ProjectFragment
import com.ralmeno.khonhadat.fragment.RentFragment
import com.ralmeno.khonhadat.fragment.SaleFragment

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Position 1 gives Sale, 2 Rent, 3 Project and 4 More. Position 0 and any other value give
     * Home. FragmentPagerAdapter calls this only when it holds no fragment for that position.
     */
    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate the fragment for the given page.
        when (position) {
            1 -> return SaleFragment.newInstance()
            2 -> return RentFragment.newInstance()
            3 -> return ProjectFragment.newInstance()
            4 -> return MoreFragment.newInstance()
            else -> {
                return HomeFragment.newInstance()
            }
        }
    }

    override fun getItemPosition(obj: Any): Int {
        return super.getItemPosition(obj)
    }

    override fun getCount(): Int {
        // The page count is the size of TITLES, so titles beyond index 4 still get a page but show
        // Home. The !! throws if TITLES is null.
        return Define.TITLES!!.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The title is indexed by the same position as getItem.
        return Define.TITLES!![position]
    }
}
