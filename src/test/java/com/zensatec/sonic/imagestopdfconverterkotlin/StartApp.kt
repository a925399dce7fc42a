/*
 * Looks up the app's launcher activity through the package manager, drives it to the resumed
 * state, flushes the main looper, then draws the window's decor view into a bitmap saved as PNG.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The README's start command, not a test: Robolectric, standing in for a phone, launches the
 * manifest's launcher activity (created, started, resumed) and writes the screen to
 * target/home-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! throws if the manifest declares no launcher activity.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws ClassCastException if the named component is not an Activity.
        val activityClass = Class.forName(launchIntent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launchIntent).setup().get()
        // Runs the tasks still queued after setup, so pending work finishes before the view is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.window.decorView
        // Under the configured qualifiers, 411dp by 891dp at xhdpi density 2.0 gives 822 by 1782
        // pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // A relative path resolves against the process working directory.
        val file = File("target/home-screen.png")
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activity.localClassName}; home screen written to ${file.absolutePath}")
    }
}
