package com.ralmeno.khonhadat.common

object Define {
    // Page titles of the main pager, in the order of SectionsPagerAdapter.getItem and the bottom
    // menu: home, sale, rent, project, more.
    val TITLES: Array<String>? = arrayOf("Trang chủ", "Nhà đất bán", "Nhà đất cho thuê", "Dự án", "Thêm")
}
