/*
 * Groups news for display: headed blocks, each holding a list of items, plus a flat list of top
 * items. Both lists are nullable and stay null when their key is absent.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class News {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("childBlock")
    @Expose
    var childBlock: List<NewsHeaderCategory>? = null
    @SerializedName("topNews")
    @Expose
    var topNews: List<NewsCategory>? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
