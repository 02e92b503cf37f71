package app.k9cineblog.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/** Test support: the stub backend on a free port, and ways to run and read the app's screens. */
object Backend {
    /** One server for the test run; the app finds it through its discovery-URL setting. */
    val server: StubServer by lazy {
        StubServer.start().also { System.setProperty("app.discovery.url", it.url) }
    }
}

/** Runs the main looper (advancing its clock) and lets background calls finish until [done] holds. */
fun settle(seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out; the screen shows ${shown()}" }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The latest activity start not yet taken, removed from the application's record (null when none). */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

var current: Activity? = null

/** Starts [type] (with [intent]) as the activity on screen. */
fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
    Robolectric.buildActivity(type, intent).setup().get().also { current = it }

/** The visible texts of [view]'s tree, depth first. */
fun texts(view: View? = current?.window?.decorView): List<String> {
    if (view == null || view.visibility != View.VISIBLE) return emptyList()
    val own = (view as? TextView)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
    val children = (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }
    return listOfNotNull(own) + children.orEmpty()
}

fun shown() = texts().joinToString(" | ")

/** Clicks the visible view whose text is [text]. */
fun click(text: String, view: View? = current?.window?.decorView) {
    fun find(v: View?): View? {
        if (v == null || v.visibility != View.VISIBLE) return null
        if (v is TextView && v.text.toString().trim() == text) return v
        return (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    }
    checkNotNull(find(view)) { "no \"$text\" on screen: ${shown()}" }.performClick()
}
