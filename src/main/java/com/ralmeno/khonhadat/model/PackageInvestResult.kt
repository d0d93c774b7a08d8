package com.ralmeno.khonhadat.model

import com.google.gson.Gson

/**
 * Wraps a total and a list of PackageInvest items. With no annotations, Gson matches each JSON key
 * to the property name.
 */
class PackageInvestResult {
    var `$id`: String? = null
    /**
     * The total defaults to 0 when the key is absent.
     */
    var total: Int = 0
    var data: List<PackageInvest>? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
