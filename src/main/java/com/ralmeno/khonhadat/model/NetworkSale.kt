/*
 * Holds a network summary parsed by Gson: a status code, a total count and a list of AllPackage
 * entries. Each of those entries can carry its own subteam list. The count and the list are stored
 * separately, so nothing here keeps totalPackages equal to the list size.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NetworkSale {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    /**
     * This list stays null when the key is missing, unlike the empty-list defaults in HomeModel.
     */
    @SerializedName("allPackages")
    @Expose
    var allPackages: List<AllPackage>? = null
    @SerializedName("packageFirst")
    @Expose
    var packageFirst: String? = null
    @SerializedName("status")
    @Expose
    var status: Int? = null
    @SerializedName("totalPackages")
    @Expose
    var totalPackages: Int? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
