/*
 * Gson mapping of the signed-in user as the server returns it: a token, account and profile
 * strings, three Double money fields, bank and identity-document details, and a nested
 * RefferalUser. Every field starts null, and Gson fills only the keys present.
 */
package com.ralmeno.khonhadat.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserLogin {
    @SerializedName("\$id")
    @Expose
    var `$id`: String? = null
    /**
     * Kept as the string the server sends; nothing here adds a prefix or checks expiry.
     */
    @SerializedName("token")
    @Expose
    var token: String? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("typeAcc")
    @Expose
    var typeAcc: String? = null
    @SerializedName("username")
    @Expose
    var username: String? = null
    @SerializedName("fullname")
    @Expose
    var fullname: String? = null
    @SerializedName("phone")
    @Expose
    var phone: String? = null
    @SerializedName("address")
    @Expose
    var address: String? = null
    @SerializedName("email")
    @Expose
    var email: String? = null
    @SerializedName("avatar")
    @Expose
    var avatar: String? = null
    /**
     * money, activeWallet and withdrawWallet are Doubles, so fractional amounts survive; each is
     * null, not zero, when its key is missing.
     */
    @SerializedName("money")
    @Expose
    var money: Double? = null
    @SerializedName("activeWallet")
    @Expose
    var activeWallet: Double? = null
    @SerializedName("withdrawWallet")
    @Expose
    var withdrawWallet: Double? = null
    @SerializedName("level")
    @Expose
    var level: String? = null
    @SerializedName("refUrl")
    @Expose
    var refUrl: String? = null
    /**
     * An Int, matching the Int id of City, so the two can be compared directly once both are
     * non-null.
     */
    @SerializedName("cityId")
    @Expose
    var cityId: Int? = null
    @SerializedName("yahoo")
    @Expose
    var yahoo: String? = null
    @SerializedName("skype")
    @Expose
    var skype: String? = null
    @SerializedName("gender")
    @Expose
    var gender: String? = null
    @SerializedName("homepage")
    @Expose
    var homepage: String? = null
    /**
     * birthday, joinDate and lastLogin stay raw strings; no date format is applied here.
     */
    @SerializedName("birthday")
    @Expose
    var birthday: String? = null
    @SerializedName("joinDate")
    @Expose
    var joinDate: String? = null
    @SerializedName("lastLogin")
    @Expose
    var lastLogin: String? = null
    @SerializedName("bankName")
    @Expose
    var bankName: String? = null
    @SerializedName("bankBrand")
    @Expose
    var bankBrand: String? = null
    @SerializedName("accountHolder")
    @Expose
    var accountHolder: String? = null
    @SerializedName("accountNumber")
    @Expose
    var accountNumber: String? = null
    @SerializedName("identity")
    @Expose
    var identity: String? = null
    @SerializedName("issuedDate")
    @Expose
    var issuedDate: String? = null
    @SerializedName("issuedPlace")
    @Expose
    var issuedPlace: String? = null
    @SerializedName("identityImageFrontSide")
    @Expose
    var identityImageFrontSide: String? = null
    @SerializedName("identityImageBackSide")
    @Expose
    var identityImageBackSide: String? = null
    @SerializedName("refferalUser")
    @Expose
    var refferalUser: RefferalUser? = null

    /**
     * Writes every non-null field into one JSON string with a fresh Gson, token and bank and
     * identity details included.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
