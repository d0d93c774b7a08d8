/*
 * Declares six callbacks, each receiving the position of the item acted on.
 */
package com.ralmeno.khonhadat.custom

interface DanhSachTinRaoListener {
    fun clickItem(position: Int)
    fun clickSuaTin(position: Int)
    fun clickXoaTin(position: Int)
    fun clickCapNhatLenDau(position: Int)
    fun clickDangTinVIP(position: Int)
    fun clickRestore(position: Int)
}
