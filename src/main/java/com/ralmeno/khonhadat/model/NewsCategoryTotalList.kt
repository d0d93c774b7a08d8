package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class NewsCategoryTotalList {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    /**
     * Non-null so callers can pass it on directly; an explicit JSON null still overwrites it.
     */
    @SerializedName("news")
    @Expose
    var news: ArrayList<NewsCategory> = ArrayList()
    @SerializedName("totalCount")
    @Expose
    var totalCount: Int? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
