package com.ralmeno.khonhadat

import com.ralmeno.khonhadat.activity.MainActivity
import com.ralmeno.khonhadat.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, as a phone runs it: the launcher activity preloads its lists from the server and
 * goes on to Main, whose five tabs show the server's data. Prints each screen and writes screenshots
 * under target/screenshots/ (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun splashPreloadsListsThenMainShowsEachTabFromTheServer() {
        Harness.server()
        val splash = Harness.launch(SplashActivity::class.java)
        val app = MyAppication.instance!!
        Harness.waitUntil("the preloaded lists and the move to Main") {
            app.listCities.isNotEmpty() && app.lsBanks.isNotEmpty() && app.lsGuides.isNotEmpty() && app.lsAreas.isNotEmpty() &&
                app.lsMoreCategories.isNotEmpty() && splash.isFinishing
        }
        assertEquals(6, app.listCities.size)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Shown again in the same process, it replaces the lists rather than adding to them.
        val sizes = listOf(app.lsAreas.size, app.lsMoreCategories.size)
        Harness.launch(SplashActivity::class.java); Harness.settle(1500)
        assertEquals(sizes, listOf(app.lsAreas.size, app.lsMoreCategories.size))

        val main = Harness.launch(MainActivity::class.java, next)
        val tabs = listOf(R.id.layoutHome to "Hà Nội", R.id.layoutSale to "Bán căn hộ 2 phòng ngủ",
            R.id.layoutRent to "Cho thuê căn hộ Đà Nẵng", R.id.layoutProject to "Sông Hồng Park", R.id.layoutMore to "Hướng dẫn đăng tin rao vặt")
        for ((i, tab) in tabs.withIndex()) {
            main.findViewById<android.view.View>(tab.first).performClick()
            Harness.waitUntil("tab $i to show ${tab.second}") { Harness.screen(main).contains(tab.second) }
            println("== tab $i: " + Harness.screen(main))
            println("   screenshot: " + Harness.screenshot(main, "main-tab-$i"))
        }
    }
}
