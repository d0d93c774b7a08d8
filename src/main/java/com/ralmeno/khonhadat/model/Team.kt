/*
 * Holds one node of a team tree read by Gson, with the node's own members nested in subteam, and
 * prints itself back as JSON through toString.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Team {
    @SerializedName("uplineId")
    @Expose
    var uplineId: Int? = null
    @SerializedName("investLevel")
    @Expose
    var investLevel: Int? = null
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("username")
    @Expose
    var username: String? = null
    /**
     * The JSON key here is "Id" with a capital I, unlike the other keys.
     */
    @SerializedName("Id")
    @Expose
    var id: Int? = null
    @SerializedName("fullname")
    @Expose
    var fullname: String? = null
    @SerializedName("joinDate")
    @Expose
    var joinDate: String? = null
    /**
     * Has no annotations, so Gson maps it by its field name subteam; it stays empty when that key
     * is absent.
     */
    var subteam: ArrayList<Team> = ArrayList<Team>()

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
