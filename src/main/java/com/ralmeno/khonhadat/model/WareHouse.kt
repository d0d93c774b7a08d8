/*
 * Holds one record of the ware-house listing as Gson reads and writes it. Each property is tied to
 * the JSON key named in its @SerializedName. A key missing from the answer leaves its property
 * null. Names, area, price, commission, status, dates, contact and body are kept as text, while
 * the type, category, city, district, street and project ids are numbers. toString turns the whole
 * record back into JSON.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WareHouse {
    /**
     * The JSON key is literally "$id": the backslash stops Kotlin from reading it as a string
     * template, and the backticks allow a property with that name.
     */
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("area")
    @Expose
    var area: String? = null
    @SerializedName("categoryName")
    @Expose
    var categoryName: String? = null
    @SerializedName("districtName")
    @Expose
    var districtName: String? = null
    @SerializedName("cityName")
    @Expose
    var cityName: String? = null
    /**
     * Price, like area and commission, stays a String, so Gson does no number parsing and any unit
     * text in the value is kept.
     */
    @SerializedName("price")
    @Expose
    var price: String? = null
    @SerializedName("commission")
    @Expose
    var commission: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("createDate")
    @Expose
    var createDate: String? = null
    @SerializedName("editDate")
    @Expose
    var editDate: String? = null
    /**
     * A missing images key leaves this null rather than an empty list, so readers must handle
     * both.
     */
    @SerializedName("images")
    @Expose
    var images: List<String>? = null
    @SerializedName("contactMobile")
    @Expose
    var contactMobile: String? = null
    @SerializedName("editUser")
    @Expose
    var editUser: String? = null
    @SerializedName("body")
    @Expose
    var body: String? = null
    @SerializedName("typeId")
    @Expose
    var typeId: Int? = null
    @SerializedName("catId")
    @Expose
    var catId: Int? = null
    @SerializedName("cityId")
    @Expose
    var cityId: Int? = null
    @SerializedName("districtId")
    @Expose
    var districtId: Int? = null
    @SerializedName("streetId")
    @Expose
    var streetId: Int? = null
    @SerializedName("projectId")
    @Expose
    var projectId: Int? = null
    @SerializedName("streetName")
    @Expose
    var streetName: String? = null
    @SerializedName("projectName")
    @Expose
    var projectName: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
