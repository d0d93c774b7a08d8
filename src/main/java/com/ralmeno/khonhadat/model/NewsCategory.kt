/*
 * Holds one news item parsed from JSON: its category id and name, creation time, id, image,
 * subject and the "sapo" text. All fields are nullable. toString turns the item back into JSON.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsCategory {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("catId")
    @Expose
    var catId: Int? = null
    @SerializedName("catName")
    @Expose
    var catName: String? = null
    /**
     * The creation time is kept as the raw string from the JSON, with no date parsing.
     */
    @SerializedName("createDate")
    @Expose
    var createDate: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    /**
     * This is a single image string, unlike the image list on Article and RaoVat.
     */
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("sapo")
    @Expose
    var sapo: String? = null
    @SerializedName("subject")
    @Expose
    var subject: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
