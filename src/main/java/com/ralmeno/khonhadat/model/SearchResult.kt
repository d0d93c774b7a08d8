/*
 * Gson mapping of a search page: raovats holds the returned RaoVat rows, and totalCount is the
 * server's count, kept apart from the list size.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SearchResult {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("raovats")
    @Expose
    var raovats: List<RaoVat>? = null
    @SerializedName("totalCount")
    @Expose
    var totalCount: Int? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
