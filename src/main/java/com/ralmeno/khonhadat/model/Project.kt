/*
 * Gson mapping of a project: text fields for name, location, address, area, price and descriptive
 * sections, a list of images and the project's raovats; every key the reply lacks leaves its field
 * null.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Project {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("categoryName")
    @Expose
    var categoryName: String? = null
    @SerializedName("area")
    @Expose
    var area: String? = null
    @SerializedName("address")
    @Expose
    var address: String? = null
    /**
     * A String here, unlike the Double price of DSTinRao and RealEstate, so the server's text is
     * shown as sent and cannot be summed without parsing.
     */
    @SerializedName("price")
    @Expose
    var price: String? = null
    /**
     * The key is image, singular, yet it holds a JSON array of strings.
     */
    @SerializedName("image")
    @Expose
    var image: List<String>? = null
    @SerializedName("districtName")
    @Expose
    var districtName: String? = null
    @SerializedName("cityName")
    @Expose
    var cityName: String? = null
    @SerializedName("url")
    @Expose
    var url: String? = null
    @SerializedName("overview")
    @Expose
    var overview: String? = null
    @SerializedName("location")
    @Expose
    var location: String? = null
    @SerializedName("design")
    @Expose
    var design: String? = null
    @SerializedName("progress")
    @Expose
    var progress: String? = null
    @SerializedName("raovats")
    @Expose
    var raovats: List<RaoVat>? = null
    @SerializedName("totalArea")
    @Expose
    var totalArea: String? = null
    @SerializedName("investor")
    @Expose
    var investor: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
