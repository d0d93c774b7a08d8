/*
 * Holds the home-screen payload: cities, three lists of Article grouped by key, and news items.
 * Each list starts as an empty ArrayList. Gson keeps that empty default when a key is absent,
 * because the no-argument constructor runs, but it sets the field to null if the JSON holds an
 * explicit null.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class HomeModel {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    @SerializedName("cities")
    @Expose
    var cities: ArrayList<City> = ArrayList()
    /**
     * Rents and sells use the same Article shape as svips. Only the JSON key tells the three lists
     * apart.
     */
    @SerializedName("svips")
    @Expose
    var svips: ArrayList<Article> = ArrayList()
    @SerializedName("sells")
    @Expose
    var sells: ArrayList<Article> = ArrayList()
    @SerializedName("rents")
    @Expose
    var rents: ArrayList<Article> = ArrayList()
    @SerializedName("news")
    @Expose
    var news: ArrayList<NewsDetail> = ArrayList()

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
