/*
 * Gson mapping of a category that nests its children: childs is a JSON array parsed into
 * ArticleCategory objects, and it is null when the key is absent.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MoreCategory {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("childs")
    @Expose
    var childs: List<ArticleCategory>? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
