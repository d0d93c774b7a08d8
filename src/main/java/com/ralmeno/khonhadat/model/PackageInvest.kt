/*
 * Gson mapping of one entry linked by raovatId, with an integer level, createDate as the raw
 * server string and two totals; missing keys leave fields null.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PackageInvest {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("raovatId")
    @Expose
    var raovatId: Int? = null
    @SerializedName("createDate")
    @Expose
    var createDate: String? = null
    @SerializedName("level")
    @Expose
    var level: Int? = null
    /**
     * totalGet and totalProfit are Doubles, so fractional amounts survive parsing.
     */
    @SerializedName("totalGet")
    @Expose
    var totalGet: Double? = null
    @SerializedName("totalProfit")
    @Expose
    var totalProfit: Double? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
