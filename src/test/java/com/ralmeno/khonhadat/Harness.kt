package com.ralmeno.khonhadat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer
import java.io.File
import java.time.Duration

/** What every test needs: the server stand-in, a looper that lets answers arrive, and a look at the screen. */
object Harness {
    val port = System.getProperty("api.port", "8089").toInt()

    fun server(): stubserver.Store { ApiServer.start(port); ApiServer.reset(); return ApiServer.store() }

    /** Runs the main looper (and its clock) while the network threads work, until [cond] holds. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 20000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets pending requests finish when there is nothing particular to wait for. */
    fun settle(ms: Long = 600) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val i = intent ?: Intent()
        i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /** The texts of the shown TextViews (buttons and fields too) under [v], left out those off screen sideways. */
    fun texts(v: View): List<String> = when {
        !v.isShown || IntArray(2).also { v.getLocationOnScreen(it) }[0] !in 0 until v.rootView.width -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun screen(a: Activity) = texts(a.window.decorView).joinToString(" | ")

    fun screenshot(a: Activity, name: String): File {
        val root = a.window.decorView
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val f = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    /** Logs [user] in through LoginActivity as a person would; the app then holds the server's UserLogin. */
    fun login(user: String, password: String = "matkhau123"): com.ralmeno.khonhadat.model.UserLogin {
        val a = launch(com.ralmeno.khonhadat.activity.LoginActivity::class.java)
        a.findViewById<TextView>(R.id.edUser).text = user
        a.findViewById<TextView>(R.id.edPassword).text = password
        a.findViewById<View>(R.id.tvDangNhap).performClick()
        waitUntil("login of $user") { MyAppication.instance?.userLogin?.let { it.token != null && it.username == user } == true }
        return MyAppication.instance!!.userLogin!!
    }
}
