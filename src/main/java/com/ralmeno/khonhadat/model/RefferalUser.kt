/*
 * Gson mapping of the referral entry nested in UserLogin under refferalUser, holding only a phone
 * and a username; either stays null when absent.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RefferalUser {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("phone")
    @Expose
    var phone: String? = null
    @SerializedName("username")
    @Expose
    var username: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
