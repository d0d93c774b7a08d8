/*
 * Picks a row binder and a layout by tree depth: levels 0, 1 and 2 map to the first-, second- and
 * third-level binders and layouts, and every binder gets the same type. Deeper levels get a null
 * binder and layout id 0.
 */
package com.ralmeno.khonhadat.custom

import android.view.View

import com.ralmeno.khonhadat.R

import me.texy.treeview.base.BaseNodeViewBinder
import me.texy.treeview.base.BaseNodeViewFactory

class MyNodeViewFactory(val type: Int) : BaseNodeViewFactory() {

    override fun getNodeViewBinder(view: View, level: Int): BaseNodeViewBinder? {
        when (level) {
            0 -> return FirstLevelNodeViewBinder(view, type)
            1 -> return SecondLevelNodeViewBinder(view, type)
            2 -> return ThirdLevelNodeViewBinder(view, type)


            else -> return null
        }
    }

    fun getNodeLayoutId(level: Int): Int {
        return when (level) {
            0 -> R.layout.item_first_level
            1 -> R.layout.item_second_level
            2 -> R.layout.item_third_level
            else -> 0
        }
    }
}
