/*
 * Declares an item click callback that takes a position, and clickAddImage, which takes no
 * argument.
 */
package com.ralmeno.khonhadat.custom

interface ImageDangTinAdapterListener {
    fun clickItem(position: Int)
    fun clickAddImage()
}
