/*
 * Holds a listing with the same fields as Article plus a wc value, parsed by Gson from JSON. Every
 * field is nullable and stays null when its key is missing. toString turns the object back into
 * JSON.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RaoVat {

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
     * This is a list of image strings, null when the key is absent rather than empty.
     */
    @SerializedName("image")
    @Expose
    var image: List<String>? = null
    /**
     * These flags are nullable Booleans, so a missing key gives null, which is distinct from
     * false.
     */
    @SerializedName("isSvip")
    @Expose
    var isSvip: Boolean? = null
    @SerializedName("isVip")
    @Expose
    var isVip: Boolean? = null
    /**
     * Price, area and road are numeric, so a value sent as a quoted string may fail to parse into
     * them.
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
     * The wc value is read as a String here, whereas MoreInfo maps its "Wc" key to an Int, so the
     * two cannot be used interchangeably without converting.
     */
    @SerializedName("wc")
    @Expose
    var wc: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
