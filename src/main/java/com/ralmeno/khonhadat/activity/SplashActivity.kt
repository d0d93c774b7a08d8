/*
 * Shows the splash layout, opens MainActivity 200 ms later and closes itself, while requesting six
 * reference lists from the API. Each response comes back through getResponse, which picks a target
 * list in the MyAppication singleton by the end of the request URL, parses the JSON body with Gson
 * and replaces that list's contents. The results are kept in the application instance, not in this
 * activity, so screens opened after the splash can read them. The launch of MainActivity does not
 * wait for any response, so those screens may open before the lists are filled.
 */
package com.ralmeno.khonhadat.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.beeme.titaho.BaseActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralmeno.khonhadat.MyAppication
import com.ralmeno.khonhadat.R
import com.ralmeno.khonhadat.model.CategoryItem
import com.ralmeno.khonhadat.model.CategoryItem2
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.model.Guide
import com.ralmeno.khonhadat.model.MoreCategory
import com.ralmeno.khonhadat.network.ApiClient

class SplashActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The navigation is scheduled before the requests are issued, and its 200 ms delay does
        // not depend on any of their responses.
        goToMainActivity()

        //Get data
        makeApiRequest(ApiClient.getApiService(this).getCities(), false)
        makeApiRequest(ApiClient.getApiService(this).getArticleCategoryAll(), false)
        makeApiRequest(ApiClient.getApiService(this).getAreaList(), false)
        makeApiRequest(ApiClient.getApiService(this).getDirectionList(), false)
        makeApiRequest(ApiClient.getApiService(this).getBanks(), false)
        makeApiRequest(ApiClient.getApiService(this).getGuideList(), false)
    }

    fun goToMainActivity() {
        // Handler() with no argument binds to the looper of the calling thread, which is the main
        // thread in onCreate, so the block below runs on the UI thread.
        val handler = Handler()
        handler.postDelayed({
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            // finish() takes the splash off the back stack, so pressing back in MainActivity does
            // not return to it.
            finish()
        }, 200)
    }

    override fun getResponse(url: String, data: String, msgContent: String) {
        super.getResponse(url, data, msgContent)
        try {
            // Each branch parses the body before it clears its list, so a body that fails to parse
            // throws into the empty catch and leaves the earlier contents in place; no error
            // reaches the user.
            if (url.endsWith("api/location/cities")) {
                val type = object : TypeToken<List<City?>?>(){}.type
                val arr = Gson().fromJson<List<City>>(data, type)
                MyAppication.getInstance()?.listCities?.clear()
                MyAppication.getInstance()?.listCities?.addAll(arr)
            } else if (url.endsWith("api/area-list")) {
                val type = object : TypeToken<List<CategoryItem?>?>(){}.type
                val arr = Gson().fromJson<List<CategoryItem>>(data, type)
                // A placeholder holding only the localized prompt text goes in at index 0, so 4
                // areas from the server become 5 entries with the prompt first; directions get the
                // same treatment, but cities, banks and guides do not.
                val chonDienTich = CategoryItem()
                chonDienTich.value = getString(R.string.title_chon_dien_tich)
                MyAppication.getInstance()?.lsAreas?.clear()
                MyAppication.getInstance()?.lsAreas?.add(chonDienTich)
                MyAppication.getInstance()?.lsAreas?.addAll(arr)
            } else if (url.endsWith("api/direction-list")) {
                val type = object : TypeToken<List<CategoryItem?>?>(){}.type
                val arr = Gson().fromJson<List<CategoryItem>>(data, type)
                val chonHuong = CategoryItem()
                chonHuong.value = getString(R.string.title_chon_huong)
                MyAppication.getInstance()?.lsDirections?.clear()
                MyAppication.getInstance()?.lsDirections?.add(chonHuong)
                MyAppication.getInstance()?.lsDirections?.addAll(arr)
            } else if (url.endsWith("api/bank-list")) {
                val type = object : TypeToken<List<CategoryItem2?>?>(){}.type
                val arr = Gson().fromJson<List<CategoryItem2>>(data, type)
                MyAppication.getInstance()?.lsBanks?.clear()
                MyAppication.getInstance()?.lsBanks?.addAll(arr)
            } else if (url.endsWith("api/guide-list")) {
                val type = object : TypeToken<List<Guide?>?>(){}.type
                val arr = Gson().fromJson<List<Guide>>(data, type)
                MyAppication.getInstance()?.lsGuides?.clear()
                MyAppication.getInstance()?.lsGuides?.addAll(arr)
            } else {
                // Any URL not matched above ends up here, and its items replace lsMoreCategories.
                val type = object : TypeToken<List<MoreCategory?>?>(){}.type
                val arr = Gson().fromJson<List<MoreCategory>>(data, type)
                MyAppication.getInstance()?.lsMoreCategories?.clear()
                MyAppication.getInstance()?.lsMoreCategories?.addAll(arr)
            }
        } catch (e: Exception) {

        }
    }
}
