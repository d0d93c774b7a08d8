package com.ralmeno.khonhadat

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import androidx.multidex.MultiDex
import com.ralmeno.khonhadat.model.CategoryItem
import com.ralmeno.khonhadat.model.CategoryItem2
import com.ralmeno.khonhadat.model.City
import com.ralmeno.khonhadat.model.Guide
import com.ralmeno.khonhadat.model.MoreCategory
import com.ralmeno.khonhadat.model.UserLogin
import java.nio.charset.Charset

class MyAppication : Application() {

    // Read and written as a property and through getUserLogin()/setUserLogin(); the JVM names
    // keep the two pairs of accessors apart.
    @get:JvmName("userLogin") @set:JvmName("userLogin")
    var userLogin: UserLogin? = null
    val listCities = arrayListOf<City>()
    val lsMoreCategories = arrayListOf<MoreCategory>()
    val lsAreas = arrayListOf<CategoryItem>()
    val lsDirections = arrayListOf<CategoryItem>()
    val lsBanks = arrayListOf<CategoryItem2>()
    val lsGuides = arrayListOf<Guide>()


    companion object {

        val TAG = MyAppication::class.java.simpleName

        // The getter is synchronized. The value is set only in onCreate, so it is null until the
        // Application has been created.
        @get:Synchronized
        var instance: MyAppication? = null
            private set

        // The same instance under the two other names the callers use.
        @JvmName("instanceOf") fun getInstance() = instance
        @get:JvmName("instanceCapital") val Instance get() = instance

        // Used to load the 'native-lib' library on application startup.
        init {
            // This runs when the class is first loaded, so the native library is in place before
            // stringFromJNI can be called.
            System.loadLibrary("native-lib")
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this)
    }

    fun getUserLogin(): UserLogin? {
        return userLogin
    }

    fun setUserLogin(userLogin: UserLogin?) {
        this.userLogin = userLogin
    }

    // read an asset file as text
    fun AssetManager.fileAsString(subdirectory:String, filename : String):String
            = open("$subdirectory/$filename").use { String(it.readBytes(), Charset.defaultCharset()) }

    external fun stringFromJNI(): String


}
