/*
 * A single Robolectric run with native graphics that starts DictionaryServer, points
 * NetworkManager.SHARED at its base URL, and then starts the app as the launcher would. It
 * resolves the MAIN/LAUNCHER activity and keeps building whichever activity the last one started,
 * until one starts nothing. That final activity is printed with its visible texts and drawn to
 * target/start-screen.png.
 */
package com.learn.english.daily.phrase

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.learn.english.daily.phrase.core.NetworkManager
import dictionary.DictionaryServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (mvn -B test -Pstart): plays the host's part and no more. Robolectric has already
 * created the manifest's Application; this starts the activity that answers MAIN/LAUNCHER, follows
 * the screens that it starts, prints the one shown with its visible texts and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LearnStart {
    @Test
    fun start() {
        val server = DictionaryServer.start(0)
        NetworkManager.SHARED.baseUrl = server.baseUrl
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(LearnApplication.applicationContext.packageName)
        // setClassName pins the intent to the resolved activity, so component is non-null on the
        // first pass of the loop.
        var intent: Intent? = LearnApplication.applicationContext.packageManager.resolveActivity(launcher, 0)!!
            .activityInfo.let { launcher.setClassName(it.packageName, it.name) }
        var activity: Activity? = null
        // Each nextStartedActivity call consumes one intent, so only the first activity each
        // screen started is followed; the loop ends at a screen that started none.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = shadowOf(activity).nextStartedActivity
        }
        // Runs posted main-looper work, so the last screen is laid out before its texts are
        // collected and it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val decor = activity!!.window.decorView
        println("Screen: " + activity.javaClass.simpleName)
        texts(decor).forEach { println("  " + it) }
        // The bitmap takes the laid-out size of the decor view.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
        server.stop()
    }

    /**
     * Collects texts depth-first in child order, skips any subtree that is not shown, and keeps a
     * TextView only if its text is not blank and part of it is visible on screen.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() && view.getGlobalVisibleRect(Rect()) -> listOf(view.text.toString())
        else -> emptyList()
    }
}
