/*
 * Gson mapping of an item keyed $id, id and value; id is read as a number, so a non-numeric id
 * makes Gson parsing fail.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryItem {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("value")
    @Expose
    var value: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
