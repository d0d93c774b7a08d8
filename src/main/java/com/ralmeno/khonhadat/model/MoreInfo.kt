/*
 * Holds extra attributes of a listing parsed from JSON. The capitalised keys are mapped by
 * @SerializedName onto lower-camel properties. Most measures are nullable Float, while the two
 * counts are Int.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MoreInfo {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    /**
     * The JSON key is "Dicrection", spelled exactly as written here. It is parsed as a Float,
     * unlike the String direction field in Article.
     */
    @SerializedName("Dicrection")
    @Expose
    var dicrection: Float? = null
    @SerializedName("DuongVao")
    @Expose
    var duongVao: Float? = null
    @SerializedName("HuongBanCong")
    @Expose
    var huongBanCong: Float? = null
    @SerializedName("MatTien")
    @Expose
    var matTien: Float? = null
    /**
     * This is the only text field here. The other fields are numbers, so a numeric value sent in
     * quotes may fail to parse into them.
     */
    @SerializedName("NoiThat")
    @Expose
    var noiThat: String? = null
    @SerializedName("SoPhong")
    @Expose
    var soPhong: Int? = null
    @SerializedName("SoTang")
    @Expose
    var soTang: Float? = null
    /**
     * This is an Int here, whereas RaoVat reads its wc key as a String.
     */
    @SerializedName("Wc")
    @Expose
    var wc: Int? = null

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
