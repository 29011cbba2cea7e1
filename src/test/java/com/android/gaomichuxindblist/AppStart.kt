package com.android.gaomichuxindblist

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start on this machine (start.sh runs it; not a test, surefire's includes skip it):
 * Robolectric plays Android. The Application comes from the manifest, then the manifest's
 * launcher activity; the Intent a screen fires is started as Android would. Each screen is
 * printed and saved as target/<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = open(launch.component!!.className, launch)
        println("Splash (${splash.javaClass.simpleName}): art ${splash.findViewById<View>(R.id.rootCon).background}")
        save(splash, "splash")
        runFor(1600)
        val next = shadowOf(splash).nextStartedActivity
            ?: return println("The splash opened no screen")
        val main = open(next.component!!.className, next)
        runFor(3000)
        val rows = main.findViewById<RecyclerView>(R.id.recyclerView)
        println("Main list (${main.javaClass.simpleName}): ${rows.adapter?.itemCount ?: 0} rows")
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            val image = row.findViewById<ImageView>(R.id.imageView).drawable
            println("  ${row.findViewById<TextView>(R.id.textView).text}  [image ${if (image is BitmapDrawable) "loaded" else "not loaded"}]")
        }
        save(main, "main_list")
    }

    private fun open(className: String, intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Lets real time pass on the main thread, so the network's answers arrive as on a device. */
    private fun runFor(millis: Long) {
        repeat((millis / 100).toInt()) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun save(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/$name.png")
    }
}
