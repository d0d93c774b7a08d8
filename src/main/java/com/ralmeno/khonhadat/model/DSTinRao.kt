/*
 * Gson mapping of one listing row as found in the data array of DSTinRaoResult; category, city,
 * district, street and project each come as an id plus a display name, and every field stays null
 * when its key is missing.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DSTinRao {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("view")
    @Expose
    var view: Int? = null
    @SerializedName("categoryName")
    @Expose
    var categoryName: String? = null
    @SerializedName("active")
    @Expose
    var active: Boolean? = null
    /**
     * Read as a Double, so a fractional price keeps its fraction; this model carries no unit
     * beside it.
     */
    @SerializedName("price")
    @Expose
    var price: Double? = null
    /**
     * Kept as the raw string the server sends; nothing here parses it into a date.
     */
    @SerializedName("createDate")
    @Expose
    var createDate: String? = null
    /**
     * Image strings in the order the server sends them; null, not empty, when the key is absent,
     * so check before indexing.
     */
    @SerializedName("images")
    @Expose
    var images: List<String>? = null
    @SerializedName("typeId")
    @Expose
    var typeId: Int? = null
    @SerializedName("catId")
    @Expose
    var catId: Int? = null
    @SerializedName("cityId")
    @Expose
    var cityId: Int? = null
    @SerializedName("cityName")
    @Expose
    var cityName: String? = null
    @SerializedName("districtId")
    @Expose
    var districtId: Int? = null
    @SerializedName("districtName")
    @Expose
    var districtName: String? = null
    @SerializedName("streetId")
    @Expose
    var streetId: Int? = null
    @SerializedName("streetName")
    @Expose
    var streetName: String? = null
    @SerializedName("projectId")
    @Expose
    var projectId: Int? = null
    @SerializedName("projectName")
    @Expose
    var projectName: String? = null
    @SerializedName("area")
    @Expose
    var area: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
