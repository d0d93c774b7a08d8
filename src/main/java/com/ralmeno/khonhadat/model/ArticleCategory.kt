/*
 * Gson mapping of a category with keys $id, id and name; a key missing from the reply leaves its
 * field null, and toString prints it back as JSON.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ArticleCategory {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("name")
    @Expose
    var name: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
