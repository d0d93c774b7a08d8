/*
 * Declares the server endpoints as a Retrofit service interface, which ApiClient.getApiService
 * turns into a working implementation. Each method builds one request from its annotations.
 * Relative paths are resolved against the base URL, @Query values go into the query string, @Field
 * values into a form-encoded body and @Part values into a multipart body. Every method returns
 * Observable<Response<ResponseBody>>, so an HTTP error status still arrives as an emitted
 * Response, only transport failures reach onError, and callers parse the raw body themselves.
 */
package com.ralmeno.khonhadat.network

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiInterface {
    @GET("api/home")
    fun home(): Observable<Response<ResponseBody>>

    /**
     * Sends the token in the query string rather than in a header.
     */
    @GET("api/account/get-otp")
    fun getOTP(@Query("token") token: String): Observable<Response<ResponseBody>>

    @GET
    fun getUrlRequest(@Url fileUrl: String): Observable<Response<ResponseBody>>

    /**
     * The credentials travel in the form-encoded POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("api/account/login")
    fun login(@Field("username") username: String, @Field("password") password: String): Observable<Response<ResponseBody>>

    /**
     * cityId and typeAcc are Ints, which Retrofit writes into the form as their decimal text.
     */
    @FormUrlEncoded
    @POST("api/account/register")
    fun register(@Field("username") username: String,
                 @Field("password") password: String,
                 @Field("authorEmail") authorEmail: String,
                 @Field("phone") phone: String,
                 @Field("realName") realName: String,
                 @Field("location") location: String,
                 @Field("cityId") city: Int,
                 @Field("gender") gender: String,
                 @Field("typeAcc") typeAcc: Int
    ): Observable<Response<ResponseBody>>


    @FormUrlEncoded
    @POST("api/account/resend-active")
    fun resendActive(@Field("username") username: String, @Field("authorEmail") authorEmail: String): Observable<Response<ResponseBody>>

    @FormUrlEncoded
    @POST("api/account/recover-password")
    fun recoverPassword(@Field("username") username: String, @Field("authorEmail") authorEmail: String)
            : Observable<Response<ResponseBody>>

    /**
     * Compared with register, this adds identity-card fields and refferals and drops typeAcc;
     * issuedDate is a plain String, so its format is left to the caller.
     */
    @FormUrlEncoded
    @POST("api/account/register-collaborator")
    fun registerCTV(@Field("username") username: String, @Field("password") password: String,
                    @Field("authorEmail") authorEmail: String, @Field("phone") phone: String,
                    @Field("realName") realName: String, @Field("location") location: String,
                    @Field("cityId") cityId: Int, @Field("gender") gender: String,
                    @Field("identityCard") identityCard: String, @Field("issuedDate") issuedDate: String
                    , @Field("issuedPlace") issuedPlace: String, @Field("refferals") refferals: String
    )
            : Observable<Response<ResponseBody>>

    @GET("api/account/check-refferal")
    fun checkRefferal(@Query("username") username: String): Observable<Response<ResponseBody>>


    @GET("api/categories/list")
    fun getCategories(@Query("parentId") parentId: String): Observable<Response<ResponseBody>>

    /**
     * getDistricts is keyed by cityId, while getProjects and getStreets below are both keyed by
     * districtId.
     */
    @GET("api/location/districts")
    fun getDistricts(@Query("cityId") cityId: Int): Observable<Response<ResponseBody>>

    @GET("api/location/projects")
    fun getProjects(@Query("districtId") districtId: Int): Observable<Response<ResponseBody>>

    @GET("api/location/streets")
    fun getStreets(@Query("districtId") districtId: Int): Observable<Response<ResponseBody>>

    @GET("api/location/cities")
    fun getCities(): Observable<Response<ResponseBody>>


    @GET("api/articles/category-root")
    fun getArticleCategoryRoot(@Query("catId") catId: Int): Observable<Response<ResponseBody>>


    @GET("api/articles/category-list")
    fun getArticleCategoryAll(): Observable<Response<ResponseBody>>


    @GET("api/articles/detail")
    fun getArticleDetail(@Query("artId") artId: Int): Observable<Response<ResponseBody>>

    /**
     * catId is a String here, while getArticleCategoryRoot and getArticleDetail take Int ids;
     * paging uses the keys pageNumber and pageSize.
     */
    @GET("api/articles/list")
    fun getArticleList(@Query("catId") catId: String,
                       @Query("pageNumber") pageNumber: Int,
                       @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBody>>


    /**
     * All filters are non-null Strings, so Retrofit always sends every key; the caller decides
     * what each value means.
     */
    @GET("api/account/ware-house")
    fun wareHouse(@Query("token") token: String, @Query("typeId") typeId: String, @Query("catId") catId: String,
                  @Query("cityId") cityId: String, @Query("districtId") districtId: String,
                  @Query("status") status: String, @Query("name") name: String, @Query("pageNumber") page: Int,
                  @Query("pageSize") pageSize: Int)
            : Observable<Response<ResponseBody>>


    @GET("api/account/detail")
    fun getAccountDetail(@Query("token") token: String?): Observable<Response<ResponseBody>>

    /**
     * Here the token travels as a form field in the body instead of in the query string.
     */
    @FormUrlEncoded
    @POST("api/account/update-info")
    fun updateAccountInfo(@Field("token") token: String, @Field("cityId") cityId: Int
                          , @Field("gender") gender: String, @Field("name") name: String
                          , @Field("address") address: String, @Field("phone") phone: String
                          , @Field("yahoo") yahoo: String, @Field("skype") skype: String
                          , @Field("homepage") homepage: String, @Field("birthday") birthday: String
    )
            : Observable<Response<ResponseBody>>

    /**
     * Mixes both encodings: the token goes in the URL query, and subject and body go in the form
     * body.
     */
    @FormUrlEncoded
    @POST("api/account/support")
    fun support(@Query("token") token: String, @Field("subject") subject: String, @Field("body") body: String)
            : Observable<Response<ResponseBody>>


    /**
     * Pages through results with the pageNumber and pageSize keys.
     */
    @GET("api/account/get-wishlist")
    fun getDSTinDaLuu(@Query("token") token: String, @Query("pageNumber") pageNumber: Int,
                      @Query("pageSize") pageSize: Int)
            : Observable<Response<ResponseBody>>

    @GET("api/price-list")
    fun getPriceList(@Query("type") type: String): Observable<Response<ResponseBody>>


    /**
     * The order of the two annotations makes no difference; the token goes in the URL and code in
     * the form body.
     */
    @POST("api/account/cancel-withdraw")
    @FormUrlEncoded
    fun cancelWithdraw(@Query("token") token: String, @Field("code") code: String): Observable<Response<ResponseBody>>

    /**
     * amount is a Long, so it is sent as a whole number, while Withdraw.money is read back as a
     * Double.
     */
    @POST("api/account/withdraw")
    @FormUrlEncoded
    fun withdraw(@Query("token") token: String, @Field("amount") amount: Long,
                 @Field("otp") otp: String, @Field("bankName") bankName: String,
                 @Field("accountHolder") accountHolder: String, @Field("accountNumber") accountNumber: String,
                 @Field("bankBrand") bankBrand: String): Observable<Response<ResponseBody>>

    @GET("api/account/withdraw-list")
    fun withdrawList(@Query("token") token: String): Observable<Response<ResponseBody>>

    /**
     * Identified by authorId rather than a token; from and to are plain strings, and the paging
     * keys are sent exactly as spelled, Pagenumber and pagesize, unlike pageNumber and pageSize
     * elsewhere.
     */
    @GET("api/account/payment-histories")
    fun paymentHistories(@Query("authorId") authorId: Int, @Query("from") from: String,
                         @Query("to") to: String, @Query("Pagenumber") pageNumber: Int,
                         @Query("pagesize") pagesize: Int): Observable<Response<ResponseBody>>

    @FormUrlEncoded
    @POST("api/subscribe")
    fun subscribe(@Field("email") email: String)
            : Observable<Response<ResponseBody>>


    /**
     * A PUT with a form body: the token goes in the query, and the listing id, quantity and type
     * go in the body.
     */
    @FormUrlEncoded
    @PUT("api/account/upgrade-real-estate")
    fun dangTinVIP(@Query("token") token: String, @Field("realestateId") realestateId: Int
                   , @Field("quantity") quantity: Int
                   , @Field("type") type: Int): Observable<Response<ResponseBody>>

    /**
     * Has no body parameters, so everything travels in the query string and Retrofit sends an
     * empty body for the PUT.
     */
    @PUT("api/account/up-top")
    fun capNhanLenDau(@Query("token") token: String,
                      @Query("raovatId") raovatId: Int): Observable<Response<ResponseBody>>


    /**
     * A DELETE whose token and listing id both travel in the query string.
     */
    @DELETE("api/account/delete-real-estate")
    fun xoaTinDang(@Query("token") token: String,
                   @Query("raovatId") raovatId: Int): Observable<Response<ResponseBody>>


    @PUT("api/account/restore")
    fun restoreTinRao(@Query("token") token: String,
                      @Query("raovatId") raovatId: Int): Observable<Response<ResponseBody>>

    /**
     * Form keys are case-sensitive as written: Amount is capitalized, password is not.
     */
    @FormUrlEncoded
    @POST("api/account/convert-wallet")
    fun convertWallet(@Query("token") token: String, @Field("password") password: String, @Field("Amount") amount: Long): Observable<Response<ResponseBody>>

    /**
     * Like convertWallet, this mixes capitalized keys (WalletAuthorType, Amount, Otp, Reason) with
     * a lower-case username, and the server receives them exactly as written.
     */
    @POST("api/account/send-money")
    @FormUrlEncoded
    fun sendMoney(@Query("token") token: String, @Field("username") username: String, @Field("WalletAuthorType") walletAuthorType: String,
                  @Field("Amount") amount: Long, @Field("Otp") otp: String, @Field("Reason") reason: String): Observable<Response<ResponseBody>>


    /**
     * The token is a form field here, next to the current and new passwords.
     */
    @FormUrlEncoded
    @POST("api/account/change-password")
    fun changePassword(@Field("token") token: String, @Field("currentPassword") currentPassword: String, @Field("password") password: String): Observable<Response<ResponseBody>>

    @FormUrlEncoded
    @POST("api/account/post-real-estate")
    fun dangTinRaoVat(@Field("token") token: String?,
                      @Field("subject") subject: String,
                      @Field("body") body: String,
                      @Field("image") image: String?,
                      @Field("video") video: String,
                      @Field("price") price: Double?,
                      @Field("unit") unit: String,
                      @Field("area") area: Double?,
                      @Field("mapx") mapx: String?,
                      @Field("mapy") mapy: String?,
                      @Field("mapInfo") mapInfo: String?,
                      @Field("cityId") cityId: Int?,
                      @Field("districtId") districtId: Int?,
                      @Field("streetId") streetId: Int?,
                      @Field("projectId") projectId: Int?,
                      @Field("wardId") wardId: Int?,
                      @Field("categoryId") categoryId: Int?,
                      @Field("typeId") typeId: Int?,
                      @Field("mobile") mobile: String,
                      @Field("name") name: String,
                      @Field("email") email: String,
                      @Field("address") address: String,
                      @Field("mattien") mattien: Double?,
                      @Field("duongvao") duongvao: Double?,

                      @Field("direction") direction: String?,
                      @Field("huongbancong") huongbancong: String?,
                      @Field("sotang") sotang: Double?,
                      @Field("sophong") sophong: Int?,
                      @Field("wc") wc: Int?,
                      @Field("noithat") noithat: String,

                      @Field("dateExpired") dateExpired: String?): Observable<Response<ResponseBody>>


    /**
     * Each MultipartBody.Part in the list carries its own name and headers; this call sends no
     * token.
     */
    @Multipart
    @POST("api/account/upload-images")
    fun uploadImageRaoVat(@Part parts: List<MultipartBody.Part>): Observable<Response<ResponseBody>>


    /**
     * Sends both sides as two separate parts of one multipart request, with the token in the query
     * string.
     */
    @Multipart
    @POST("api/account/upload-identity-image")
    fun uploadAnhCMND(@Query("token") token: String,
                      @Part frontSide: MultipartBody.Part,
                      @Part backSide: MultipartBody.Part): Observable<Response<ResponseBody>>


    /**
     * Sends a single file part, with the token in the query string.
     */
    @Multipart
    @POST("api/account/upload-avatar")
    fun uploadAvatar(@Query("token") token: String, @Part file: MultipartBody.Part): Observable<Response<ResponseBody>>



    /**
     * A PUT with the same form keys as dangTinRaoVat, plus realEstateId and minus dateExpired;
     * noithat is nullable here, so it is left out when null.
     */
    @FormUrlEncoded
    @PUT("api/account/edit-real-estate")
    fun suaTinRaoVat(@Field("token") token: String?,
                     @Field("realEstateId") realEstateId: Int?,
                     @Field("subject") subject: String,
                     @Field("body") body: String,
                     @Field("image") image: String?,
                     @Field("video") video: String,
                     @Field("price") price: Double?,
                     @Field("unit") unit: String,
                     @Field("area") area: Double?,
                     @Field("mapx") mapx: String?,
                     @Field("mapy") mapy: String?,
                     @Field("mapInfo") mapInfo: String?,
                     @Field("cityId") cityId: Int?,
                     @Field("districtId") districtId: Int?,
                     @Field("streetId") streetId: Int?,
                     @Field("projectId") projectId: Int?,
                     @Field("wardId") wardId: Int?,
                     @Field("categoryId") categoryId: Int?,
                     @Field("typeId") typeId: Int?,
                     @Field("mobile") mobile: String,
                     @Field("name") name: String,
                     @Field("email") email: String,
                     @Field("address") address: String,
                     @Field("mattien") mattien: Double?,
                     @Field("duongvao") duongvao: Double?,

                     @Field("direction") direction: String?,
                     @Field("huongbancong") huongbancong: String?,
                     @Field("sotang") sotang: Double?,
                     @Field("sophong") sophong: Int?,
                     @Field("wc") wc: Int?,
                     @Field("noithat") noithat: String?): Observable<Response<ResponseBody>>


    /**
     * A POST with only query parameters, so Retrofit sends an empty body.
     */
    @POST("api/account/active-network-svip")
    fun kichhoatCTVVIP(@Query("token") token: String, @Query("raovatId") raovatId: Int): Observable<Response<ResponseBody>>

    @GET("api/account/active-author")
    fun activeAuthor(@Query("token") token: String): Observable<Response<ResponseBody>>

    @GET("api/account/team-members")
    fun getTeamMembers(@Query("token") token: String): Observable<Response<ResponseBody>>

    @GET("api/account/network-sales")
    fun getNetworkSales(@Query("token") token: String): Observable<Response<ResponseBody>>

    @GET("api/account/packaged-invest")
    fun packagedInvest(@Query("token") token: String): Observable<Response<ResponseBody>>

    /**
     * Takes only the numeric id, with no token.
     */
    @GET("api/real-estate/detail")
    fun realEstateDetail(@Query("id") id: Int): Observable<Response<ResponseBody>>

    /**
     * Retrofit percent-encodes the url value before putting it into the query string.
     */
    @GET("api/projects/detail")
    fun getProjectDetail(@Query("url") urlRawProject: String): Observable<Response<ResponseBody>>

    /**
     * This and the three lists below take no parameters and return raw lookup data.
     */
    @GET("api/guide-list")
    fun getGuideList(): Observable<Response<ResponseBody>>

    @GET("api/bank-list")
    fun getBanks(): Observable<Response<ResponseBody>>

    @GET("api/area-list")
    fun getAreaList(): Observable<Response<ResponseBody>>

    @GET("api/direction-list")
    fun getDirectionList(): Observable<Response<ResponseBody>>

    /**
     * Filters and paging all travel in the query string; status, type, typeId and catId are passed
     * as Strings.
     */
    @GET("api/account/real-estate-list")
    fun getDsTinRaoVat(@Query("token") token: String, @Query("status") status: String, @Query("type") type: String
                       , @Query("name") name: String, @Query("typeId") typeId: String, @Query("catId") catId: String
                       , @Query("pageNumber") pageNumber: Int, @Query("pageSize") pageSize: Int
    ): Observable<Response<ResponseBody>>


    /**
     * A POST with every value in the query, including the action string, so the body is empty.
     */
    @POST("api/account/update-wishlist")
    fun luuTinRaoVat(@Query("token") token: String, @Query("raovatId") raovatId: Int, @Query("action") action: String): Observable<Response<ResponseBody>>


    /**
     * Every filter is a String, so numeric ids and the price and area ranges are passed as text;
     * paging uses the same Pagenumber and pagesize spelling as paymentHistories.
     */
    @GET("api/search-all")
    fun search(@Query("typeId") projectType: String, @Query("catId") category: String
               , @Query("cityId") locationCity: String, @Query("districtId") locationDistrict: String
               , @Query("streetId") locationStreet: String, @Query("projectId") locationProject: String
               , @Query("price") priceString: String, @Query("area") areaString: String, @Query("keyword") keyword: String,
               @Query("Pagenumber") pageNumber: Int, @Query("pagesize") pagesize: Int
    ): Observable<Response<ResponseBody>>

    /**
     * Shares its path with getProjectCategoryList but adds the url query parameter.
     */
    @GET("api/projects/list")
    fun getProjectList(@Query("url") rawUrl: String,
                       @Query("Pagenumber") pageNumber: Int, @Query("pagesize") pagesize: Int): Observable<Response<ResponseBody>>

    /**
     * Calls the same path as getProjectList with only the paging keys and no url parameter.
     */
    @GET("api/projects/list")
    fun getProjectCategoryList(@Query("Pagenumber") pageNumber: Int, @Query("pagesize") pagesize: Int): Observable<Response<ResponseBody>>

}
