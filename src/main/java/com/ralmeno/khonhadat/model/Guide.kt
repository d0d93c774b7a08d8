/*
 * Gson mapping of a guide entry with a subject and a body string; the body is stored exactly as
 * received, with no parsing.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Guide {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("subject")
    @Expose
    var subject: String? = null
    @SerializedName("body")
    @Expose
    var body: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
