package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryItem2 {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    /**
     * A String, unlike CategoryItem.id: it is sent as the bank name of a withdrawal.
     */
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("value")
    @Expose
    var value: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
