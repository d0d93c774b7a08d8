/*
 * Gson mapping of one transaction row with an integer quantity, amount and currentAmoun as
 * Doubles, a description, and datetime; missing keys leave fields null.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Transaction {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("quantity")
    @Expose
    var quantity: Int? = null
    @SerializedName("amount")
    @Expose
    var amount: Double? = null
    /**
     * Kept as the raw server string; nothing here parses it into a date.
     */
    @SerializedName("datetime")
    @Expose
    var datetime: String? = null
    @SerializedName("description")
    @Expose
    var description: String? = null
    /**
     * Binds the wire key currentAmoun as spelled (no final t).
     */
    @SerializedName("currentAmoun")
    @Expose
    var currentAmoun: Double? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
