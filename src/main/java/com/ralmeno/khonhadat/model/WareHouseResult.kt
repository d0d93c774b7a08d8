/*
 * Wraps one answer from the ware-house listing: the page of WareHouse records in data and the
 * server's total count, printable as JSON through toString.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WareHouseResult {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("data")
    @Expose
    var data: List<WareHouse>? = null
    @SerializedName("total")
    @Expose
    var total: Int? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
