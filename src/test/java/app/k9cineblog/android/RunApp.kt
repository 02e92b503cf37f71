package app.k9cineblog.android

import android.graphics.Bitmap
import android.graphics.Canvas
import app.k9cineblog.android.ui.activities.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's run command: starts the stub server and the app from MainActivity against it,
 * waits until the start settles, prints what the screen shows and saves a screenshot
 * (app/target/screenshot.png). Not a test: surefire runs it only when named with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        println("Stub server at ${Backend.server.url}")
        launch(MainActivity::class.java)
        var next: android.content.Intent? = null
        settle(60) { next = nextStarted(); next != null }
        launch(Class.forName(next!!.component!!.className).asSubclass(android.app.Activity::class.java), next)
        settle(30) { current !is HomeActivity || texts().size > 8 }
        println("Screen: ${current!!::class.java.simpleName}")
        texts().forEach { println("  $it") }
        val root = current!!.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/screenshot.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }
}
