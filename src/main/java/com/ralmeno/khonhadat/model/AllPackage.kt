/*
 * Holds one package entry parsed from JSON by Gson, with a nested list of further entries of the
 * same type. Each annotated property maps to one JSON key. toString turns the object back into
 * JSON text.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class AllPackage {

    var subteam: ArrayList<AllPackage> = ArrayList()

    /**
     * Kotlin writes the JSON key as "\$id" because a bare $ would start a string template, and the
     * backticks make `$id` a legal property name.
     */
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("authorLevel")
    @Expose
    var authorLevel: String? = null
    @SerializedName("joinDate")
    @Expose
    var joinDate: String? = null
    @SerializedName("level")
    @Expose
    var level: Int? = null
    @SerializedName("packageId")
    @Expose
    var packageId: Int? = null
    @SerializedName("position")
    @Expose
    var position: Int? = null
    @SerializedName("uplinePosition")
    @Expose
    var uplinePosition: Int? = null
    @SerializedName("username")
    @Expose
    var username: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
