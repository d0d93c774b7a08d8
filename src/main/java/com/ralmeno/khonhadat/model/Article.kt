/*
 * Holds one property listing as Gson parses it from JSON. Every field is nullable, so a key
 * missing from the response leaves null instead of a default. toString turns it back into JSON for
 * logging or passing on.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Article {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("area")
    @Expose
    var area: Float? = null
    @SerializedName("bedroom")
    @Expose
    var bedroom: Int? = null
    @SerializedName("categoryName")
    @Expose
    var categoryName: String? = null
    /**
     * The key is spelled "ciyName" in both the annotation and the property, so renaming either one
     * breaks the match.
     */
    @SerializedName("ciyName")
    @Expose
    var ciyName: String? = null
    @SerializedName("direction")
    @Expose
    var direction: String? = null
    @SerializedName("districtName")
    @Expose
    var districtName: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    /**
     * This is a list of image strings, not a single value. It stays null when the key is absent.
     */
    @SerializedName("image")
    @Expose
    var image: List<String>? = null
    /**
     * A nullable Boolean has three states: true, false, or null when the key is missing. Checks
     * written as `== true` treat null as false.
     */
    @SerializedName("isSvip")
    @Expose
    var isSvip: Boolean? = null
    @SerializedName("isVip")
    @Expose
    var isVip: Boolean? = null
    /**
     * The price is held as Double. The separate unit string says how to read it, and the code here
     * does no conversion.
     */
    @SerializedName("price")
    @Expose
    var price: Double? = null
    @SerializedName("road")
    @Expose
    var road: Float? = null
    @SerializedName("subject")
    @Expose
    var subject: String? = null
    @SerializedName("unit")
    @Expose
    var unit: String? = null

    /**
     * A new Gson instance is built on every call.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
