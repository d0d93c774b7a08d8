/*
 * Gson model of one withdrawal entry, which toString serializes back to JSON.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Withdraw {
    @SerializedName("money")
    @Expose
    var money: Double? = null
    @SerializedName("datePayed")
    @Expose
    var datePayed: String? = null
    @SerializedName("description")
    @Expose
    var description: String? = null
    @SerializedName("createDate")
    @Expose
    var createDate: String? = null
    @SerializedName("withdrawCode")
    @Expose
    var withdrawCode: String? = null
    @SerializedName("userProcess")
    @Expose
    var userProcess: String? = null
    /**
     * A String here, while TeamMember keeps its status as an Int.
     */
    @SerializedName("status")
    @Expose
    var status: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
