/*
 * Gson model of a response that carries a status, a member count and a list of Team entries, each
 * of which may nest its own subteam.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TeamMember {
    @SerializedName("status")
    @Expose
    var status: Int? = null
    @SerializedName("totalMembers")
    @Expose
    var totalMembers: Int? = null
    @SerializedName("teams")
    @Expose
    var teams: List<Team>? = null
    /**
     * The backticks allow a property named after the JSON key, and the escaped dollar sign stops
     * string interpolation in the annotation.
     */
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("username")
    @Expose
    var username: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
