/*
 * Gson mapping of one news article: image, subject, description, body, category name and creation
 * date, all kept as strings; more holds further NewsCategory items parsed from the same reply.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsDetail {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("subject")
    @Expose
    var subject: String? = null
    @SerializedName("description")
    @Expose
    var description: String? = null
    @SerializedName("createDate")
    @Expose
    var createDate: String? = null
    @SerializedName("body")
    @Expose
    var body: String? = null
    @SerializedName("catName")
    @Expose
    var catName: String? = null
    /**
     * Null, not an empty list, when the reply has no more key.
     */
    @SerializedName("more")
    @Expose
    var more: List<NewsCategory>? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
