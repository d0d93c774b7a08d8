/*
 * Declares one click callback that receives an item's position.
 */
package com.ralmeno.khonhadat.custom

interface CustomAdapterListener {
    fun clickItem(position: Int)
}
