package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Pairs a category heading with its list of news items. News.childBlock holds a list of these
 * blocks, and each item in the list is a NewsCategory.
 */
class NewsHeaderCategory {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("categoryName")
    @Expose
    var categoryName: String? = null
    @SerializedName("news")
    @Expose
    var news: List<NewsCategory>? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
