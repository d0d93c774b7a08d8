/*
 * Runs a five-page ViewPager with a bottom menu of five text and icon pairs, and keeps the
 * highlighted menu item matched to the page on screen. A tap on a menu layout only sets the
 * pager's current item. The page-change listener then recolors the menu, so taps and swipes both
 * go through changeBackgroundBottomMenu. On each resume, if the shared direction list is empty,
 * the activity requests it. The reply arrives in getResponse, which rebuilds that list with a
 * placeholder item at the front.
 */
package com.ralmeno.khonhadat.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.adapter.SectionsPagerAdapter
import com.ralmeno.khonhadat.model.CategoryItem
import com.ralmeno.khonhadat.network.ApiClient
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.system.exitProcess

class MainActivity : BaseActivity() {

    /**
     * Both lists must keep the pager's page order, with index 0 for Home through index 4 for More,
     * because changeBackgroundBottomMenu matches list index to page position.
     */
    var arrayTextBottom: ArrayList<TextView>? = null
    var arrayImageBottom: ArrayList<ImageView>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set view
        setContentView(R.layout.activity_main)
        initUI()
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every resume, so the request is sent again each time until the list
        // holds at least one item.
        if (MyAppication.instance?.lsDirections.isNullOrEmpty()) {
            makeApiRequest(ApiClient.getApiService(this@MainActivity).getDirectionList(), false)
        }
    }

    private fun initUI() {
        // Text Bottom menu
        arrayTextBottom = arrayListOf(
            tvHome, tvSale, tvRent, tvProject, tvMore
        )
        // Image Bottom menu
        arrayImageBottom = arrayListOf(
            imvHome, imvSale, imvRent, imvProject, imvMore
        )
        // Add listener viewpager
        vpCategory.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // This fires for swipes and also for currentItem changes made in onClick, so the menu
            // is recolored in one place.
            override fun onPageSelected(position: Int) {
                changeBackgroundBottomMenu(position)
            }

        })
        // Register listener onclick
        layoutHome.setOnClickListener(this)
        layoutSale.setOnClickListener(this)
        layoutRent.setOnClickListener(this)
        layoutProject.setOnClickListener(this)
        layoutMore.setOnClickListener(this)

        initAdapter()
    }

    /**
     * On API 16 and above, finishAffinity closes this activity and those below it in the same
     * task; older versions finish only this one. exitProcess(0) then ends the process in both
     * cases.
     */
    fun exitApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity()
        } else {
            finish()
        }
        exitProcess(0)
    }

    /**
     * The base handler runs first. Any id not listed here leaves the page unchanged.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.layoutHome -> {
                vpCategory.currentItem = 0
            }
            R.id.layoutSale -> {
                vpCategory.currentItem = 1
            }
            R.id.layoutRent -> {
                vpCategory.currentItem = 2
            }
            R.id.layoutProject -> {
                vpCategory.currentItem = 3
            }
            R.id.layoutMore -> {
                vpCategory.currentItem = 4
            }
        }
    }

    /**
     * performClick goes through onClick, so the page switch and recolor take the same path as a
     * user tap.
     */
    fun changeRent() {
        // Change to Rent
        layoutRent.performClick()
    }

    fun changeSale() {
        // Change to Sale
        layoutSale.performClick()
    }

    /**
     * For example, position 2 colors tvRent and imvRent with home_active_color and the other four
     * pairs with colorPrimary. A position outside 0 to 4 leaves all five pairs in colorPrimary. On
     * API 23 and above the theme-aware getColor overload is used.
     */
    fun changeBackgroundBottomMenu(position: Int) {
        arrayTextBottom?.forEachIndexed {
            index: Int, textView: TextView ->
            if (index == position) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextColor(resources.getColor(R.color.home_active_color, theme))
                } else {
                    textView.setTextColor(resources.getColor(R.color.home_active_color))
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextColor(resources.getColor(R.color.colorPrimary, theme))
                } else {
                    textView.setTextColor(resources.getColor(R.color.colorPrimary))
                }
            }
        }
        arrayImageBottom?.forEachIndexed { index: Int, imageView: ImageView ->
            if (index == position) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageView.setColorFilter(resources.getColor(R.color.home_active_color, theme))
                } else {
                    imageView.setColorFilter(resources.getColor(R.color.home_active_color))
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageView.setColorFilter(resources.getColor(R.color.colorPrimary, theme))
                } else {
                    imageView.setColorFilter(resources.getColor(R.color.colorPrimary))
                }
            }
        }
    }

    fun initAdapter() {
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        vpCategory.adapter = sectionsPagerAdapter
        // A limit of 5 keeps pages up to five positions away alive, which covers all five pages,
        // so switching never recreates one.
        vpCategory.offscreenPageLimit = 5
        // The first page is highlighted directly here because the listener does not report the
        // page the pager starts on.
        changeBackgroundBottomMenu(0)

        loadingDialog.visibility = View.GONE
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        try {
            // Only the direction-list endpoint is handled here; responses for other urls are
            // ignored.
            if (url.endsWith("api/direction-list")) {
                // Parse Json to obj
                val mListType = object : TypeToken<List<CategoryItem>>() {

                }.type
                val directionList = Gson().fromJson<List<CategoryItem>>(data, mListType)

                // This placeholder item holds only the title string and stays at index 0, ahead of
                // the parsed directions.
                val directionItem = CategoryItem()
                directionItem.value = getString(R.string.title_chon_huong)

                // The list is cleared first so that a repeated response replaces the entries
                // instead of adding duplicates.
                MyAppication.instance?.lsDirections?.clear()
                MyAppication.instance?.lsDirections?.add(directionItem)
                MyAppication.instance?.lsDirections?.addAll(directionList)
            }
        } catch (e: Exception) {

        }
    }

}
