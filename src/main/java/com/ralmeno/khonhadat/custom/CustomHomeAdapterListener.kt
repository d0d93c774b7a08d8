/*
 * Declares two callbacks, each receiving the position of an item.
 */
package com.ralmeno.khonhadat.custom

interface CustomHomeAdapterListener {
    fun clickItem(position: Int)
    fun clickLuuTin(position: Int)
}
