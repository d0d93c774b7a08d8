/*
 * Gson model of a withdrawal list response: a total count plus the Withdraw entries in data, which
 * toString serializes back to JSON.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WithdrawResult {
    @SerializedName("total")
    @Expose
    var total: Int? = null
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("data")
    @Expose
    var data: List<Withdraw>? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
