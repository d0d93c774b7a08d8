/*
 * Gson mapping of contact details held as plain strings: name, phone, email and address;
 * RealEstate nests one under contactInfo, and each missing key leaves its field null.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ContactInfo {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("phone")
    @Expose
    var phone: String? = null
    @SerializedName("email")
    @Expose
    var email: String? = null
    @SerializedName("address")
    @Expose
    var address: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
