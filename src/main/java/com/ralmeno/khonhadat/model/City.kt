/*
 * Gson mapping of a city object plus a client-side check flag; Gson fills each field from its
 * SerializedName key, and any key the reply lacks keeps its starting value, so check stays false.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class City {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("id2")
    @Expose
    var id2: Int? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("name2")
    @Expose
    var name2: String? = null
    @SerializedName("total")
    @Expose
    var total: Int? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    /**
     * Client-side tick state, not sent by the server; starts false because adapters read it with !!.
     */
    @SerializedName("check")
    @Expose
    var check: Boolean? = false

    /**
     * A default Gson skips null fields, so absent keys are left out, while check shows up unless
     * it was set to null.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
