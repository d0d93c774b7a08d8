/*
 * Holds a set of date stamps for a listing, kept exactly as the JSON strings arrive, with no
 * parsing into date types. The JSON keys are capitalised ("EndDate"), and @SerializedName maps
 * them onto camel-case properties. Any formatting or comparison of these dates happens wherever
 * the strings are read.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Datetime {

    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("EndDate")
    @Expose
    var endDate: String? = null
    @SerializedName("HotDate")
    @Expose
    var hotDate: String? = null
    @SerializedName("PublishDate")
    @Expose
    var publishDate: String? = null
    @SerializedName("RefreshDate")
    @Expose
    var refreshDate: String? = null
    @SerializedName("SuperHotDate")
    @Expose
    var superHotDate: String? = null
    @SerializedName("SuperVipDate")
    @Expose
    var superVipDate: String? = null
    @SerializedName("VipDate")
    @Expose
    var vipDate: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
