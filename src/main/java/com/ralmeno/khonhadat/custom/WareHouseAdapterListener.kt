/*
 * Declares two click callbacks, each passed an item index as an Int.
 */
package com.ralmeno.khonhadat.custom

interface WareHouseAdapterListener {
    fun clickItem(index: Int)
    fun clickDangTin(index: Int)
}
