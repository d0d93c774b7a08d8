/*
 * Builds and hands out the one Retrofit instance the app uses to call its server. The OkHttp
 * client is built once, and getClient creates the Retrofit on its first call with a base URL from
 * MyAppication's native method, Gson conversion and RxJava2 call adapters. Later calls get the
 * cached instance. getApiService asks that instance for an ApiInterface implementation.
 */
package com.ralmeno.khonhadat.network

import android.content.Context
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.ralmeno.khonhadat.MyAppication
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * Null until getClient first runs; because it is public and mutable, setting it to null makes
     * the next getClient call build a new one.
     */
    var retrofit: Retrofit? = null

    /**
     * Shared by every request, including uploads, so each one gets 60-second connect, read and
     * write timeouts.
     */
    internal var client = OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

    fun getClient(context: Context): Retrofit {
        if (retrofit == null) {
            // The base URL comes from native code
            retrofit = Retrofit.Builder()
                    .baseUrl(MyAppication.getInstance()?.stringFromJNI())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build()
        }
        // Not null here, since the branch above has just assigned it.
        return retrofit!!
    }

    fun getApiService(context: Context): ApiInterface {
        // Each call returns a new proxy, but all of them share the same Retrofit, base URL and
        // client.
        return getClient(context).create(ApiInterface::class.java)
    }

    // Joins the first three parts in the order 2, 1, 0
    fun joinInOrder210(parts: List<String>): String {
        // For example, ["a", "b", "c"] gives "cba"; extra elements are ignored, and a list with
        // fewer than three throws IndexOutOfBoundsException.
        return parts[2] + parts[1] + parts[0]
    }

    // Joins the first four parts in the order 1, 3, 2, 0
    fun joinInOrder1320(parts: List<String>): String {
        // For example, ["a", "b", "c", "d"] gives "bdca"; a list with fewer than four elements
        // throws IndexOutOfBoundsException.
        return parts[1] + parts[3] + parts[2] + parts[0]
    }
}
