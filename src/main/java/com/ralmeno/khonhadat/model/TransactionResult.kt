/*
 * Gson model of one page of Transaction records, with the page number, page size and overall total
 * as the server sends them; toString turns it back into JSON.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransactionResult {
    @SerializedName("pageSize")
    @Expose
    var pageSize: Int? = null
    @SerializedName("total")
    @Expose
    var total: Int? = null
    @SerializedName("data")
    @Expose
    var data: List<Transaction>? = null
    @SerializedName("pageNumber")
    @Expose
    var pageNumber: Int? = null
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }

}
