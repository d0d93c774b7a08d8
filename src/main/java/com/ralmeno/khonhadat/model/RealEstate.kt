/*
 * Gson mapping of a listing's detail: price as a Double with its unit beside it, lat and lng as
 * strings, images as a list, and nested moreInfo, datetime and contactInfo objects that Gson
 * builds from the same reply.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RealEstate {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("body")
    @Expose
    var body: String? = null
    @SerializedName("price")
    @Expose
    var price: Double? = null
    @SerializedName("unit")
    @Expose
    var unit: String? = null
    @SerializedName("area")
    @Expose
    var area: String? = null
    @SerializedName("cityName")
    @Expose
    var cityName: String? = null
    @SerializedName("categoryName")
    @Expose
    var categoryName: String? = null
    /**
     * lat and lng are strings, so they must be parsed to numbers before use as coordinates; a
     * blank or missing value needs a check first.
     */
    @SerializedName("lat")
    @Expose
    var lat: String? = null
    @SerializedName("lng")
    @Expose
    var lng: String? = null
    @SerializedName("images")
    @Expose
    var images: List<String>? = null
    @SerializedName("moreInfo")
    @Expose
    var moreInfo: MoreInfo? = null
    @SerializedName("datetime")
    @Expose
    var datetime: Datetime? = null
    @SerializedName("contactInfo")
    @Expose
    var contactInfo: ContactInfo? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
