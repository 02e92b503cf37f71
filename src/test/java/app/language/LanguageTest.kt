/*
 * Exercises LanguageUtils translation with its Room cache, the language download screen in
 * EmptyActivity and the GalleryActivity pager. Compose content is read as merged semantics nodes,
 * found by walking the view tree down to each ViewRootForTest, and tapped by calling the node's
 * click action directly. Translations arrive through callbacks, and translate waits for them with
 * settle. LanguageUtils and RtlFlags keep global state (enabled flag, languages, context) that
 * outlives a test, so every test that sets it resets it in a finally block.
 */
package app.language

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.k9cineblog.android.Backend
import app.k9cineblog.android.MainActivity
import app.k9cineblog.android.R
import app.k9cineblog.android.click
import app.k9cineblog.android.current
import app.k9cineblog.android.launch
import app.k9cineblog.android.nextStarted
import app.k9cineblog.android.settle
import app.k9cineblog.android.texts
import app.k9cineblog.android.ui.activities.EmptyActivity
import app.k9cineblog.android.ui.activities.GalleryActivity
import app.k9cineblog.android.ui.activities.HomeActivity
import app.util.AppLog
import cache.CachedTranslation
import cache.LanguageDao
import com.appmysite.baselibrary.database.LanguageDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** Translation with its cache, the language download screen and the gallery. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    init { Backend.server }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The Compose nodes on screen, merged as a user sees them. */
    private fun nodes(v: View? = current?.window?.decorView): List<SemanticsNode> = when (v) {
        is ViewRootForTest -> v.semanticsOwner.getAllSemanticsNodes(true)
        is ViewGroup -> (0 until v.childCount).flatMap { nodes(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A node may hold several text parts; they are joined with ", ", and a node with no text gives
     * null, so comparing it with a string is simply false.
     */
    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString()

    /**
     * Calls the click lambda without going through touch input; a node with no OnClick makes the
     * lookup fail.
     */
    private fun tap(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!()

    /**
     * The query runs on the IO dispatcher and blocks until it returns, since Room by default
     * refuses queries on the main thread.
     */
    private fun <T> db(query: LanguageDao.() -> T): T =
        runBlocking(Dispatchers.IO) { LanguageDatabase.getInstance(app).languageDao().query() }

    /**
     * content picks downloadLanguageModel, otherwise the static-text path; either callback fills
     * out, and settle pumps the looper until it has.
     */
    private fun translate(text: String, content: Boolean = false): String {
        var out: String? = null
        if (content) LanguageUtils.downloadLanguageModel(text) { out = it }
        else LanguageUtils.downloadLanguageStaticModel(text) { out = it }
        settle { out != null }
        return out!!
    }

    @Test
    fun withTheLanguageAddOnTheDefaultLanguageIsAppliedAndUiStringsAreTranslatedAndCached() {
        // The app's settings are edited in place in the stub store and read by the next start; the
        // finally block puts the values back.
        val settings = Backend.server.store.app("101")!!.getAsJsonObject("settings")
        val general = settings.getAsJsonObject("general1")
        val addOn = settings.getAsJsonObject("billing").getAsJsonObject("subscription_add_ons")
            .getAsJsonObject("language_support_feature")
        val locale = Locale.getDefault()
        addOn.addProperty("status", 1)
        general.addProperty("default_language", "he_IL")
        general.addProperty("enable_auto_translate", 1)
        try {
            val main = launch(MainActivity::class.java)
            var next: Intent? = null
            settle { next = nextStarted(); next != null }
            // Hebrew (he_IL) as default language makes the start switch the layout to right to
            // left.
            assertEquals(View.LAYOUT_DIRECTION_RTL, main.resources.configuration.layoutDirection)
            assertTrue(RtlFlags.isRtl)
            launch(HomeActivity::class.java, next)
            click("Profile")
            // In these tests a translated text comes back as the source prefixed by "[he] ".
            settle { "[he] Version 1.6.1" in texts() }
            // Stored: the source row, then its translation; the next time the text comes from the cache.
            val source = db { findSource("Version 1.6.1", "en") }!!
            // The translation row is written after the text is shown, so the test waits for it.
            settle { db { findTranslation(source.id, "he") }?.translatedText == "[he] Version 1.6.1" }
            // A different translation for the same source row; getting it back proves the text was
            // read from the cache, not translated again.
            db { insertTranslation(CachedTranslation(0L, "Girsa 1.6.1", "he", source.id)) }
            assertEquals("Girsa 1.6.1", translate("Version 1.6.1"))
            // A site change empties the cache.
            runBlocking(Dispatchers.IO) { LanguageUtils.clearDatabase() }
            // After clearing, even the source row is gone.
            assertNull(db { findSource("Version 1.6.1", "en") })
        } finally {
            addOn.addProperty("status", 0)
            general.addProperty("default_language", "en_US")
            general.addProperty("enable_auto_translate", 0)
            LanguageUtils.enabled = false
            RtlFlags.isRtl = false
            Locale.setDefault(locale)
        }
    }

    @Test
    fun translationRules() {
        // Without a context nothing is cached (the cache is in the test above).
        LanguageUtils.context = null
        // No cache context, English to German, and no offline use, so every call goes to the
        // translator.
        LanguageUtils.sourceLanguage = "en"
        LanguageUtils.targetLanguage = "de"
        LanguageUtils.offlineAllowed = false
        // The add-on unbought: texts pass through.
        assertEquals("Hello", translate("Hello"))
        LanguageUtils.enabled = true
        try {
            var downloaded = false
            // The model must be on the device before a German translation can succeed.
            LanguageUtils.downloadModel("de") { downloaded = it }
            settle { downloaded }
            assertEquals("[de] Hello", translate("Hello"))
            // Empty and blank inputs come back as they are, spaces included, on both paths.
            assertEquals("", translate(""))
            assertEquals("  ", translate("  ", content = true))
            // With source and target both German nothing is translated, neither content nor static
            // text.
            LanguageUtils.sourceLanguage = "de"
            assertEquals("Hallo", translate("Hallo", content = true))
            assertEquals("Hello", translate("Hello"))
            LanguageUtils.sourceLanguage = "en"
            // The same holds for English to English.
            LanguageUtils.targetLanguage = "en"
            assertEquals("Hello", translate("Hello"))
            // No model for Japanese on the device: the translation fails and the text comes back.
            LanguageUtils.targetLanguage = "ja"
            assertEquals("Hello", translate("Hello"))
        } finally {
            // Resets the globals even if an assertion failed, since other tests read them.
            LanguageUtils.enabled = false
            LanguageUtils.targetLanguage = "en"
        }
    }

    @Test
    fun languageDownloadScreenProceedsOrOffersCloseAndContinue() {
        fun open(language: String) = launch(
            EmptyActivity::class.java,
            Intent(app, EmptyActivity::class.java).putExtra(EmptyActivity.EXTRA_LANGUAGE, language)
        )
        // Cleared so the value checked below is the one this test's screens stored.
        AppLog.savedValue = ""
        val done = open("fr")
        // The progress text is on screen right after launch, before the download ends.
        assertTrue("Downloading the language…" in nodes().map { it.text() })
        settle { done.isFinishing }
        assertEquals("fr", AppLog.savedValue)
        // Each pair is a button on the failure screen and the language it leaves stored: Close
        // keeps "fr" from the successful download above, Continue stores "zz" despite the failure.
        for ((action, handedOn) in listOf("Close" to "fr", "Continue" to "zz")) {
            val failed = open("zz")
            settle { nodes().any { it.text() == "The language could not be downloaded." } }
            tap(nodes().first { it.text() == action })
            // actionTaken records that the screen closed through one of its buttons.
            assertTrue(failed.isFinishing && failed.actionTaken)
            assertEquals(handedOn, AppLog.savedValue)
        }
    }

    @Test
    fun galleryPagesLoadOverThePlaceholderAndThumbnailsMoveThePagerAndTheRow() {
        // Six images: index 0 is the missing one, indexes 1 to 5 are served media.
        val images = listOf("${Backend.server.url}missing.png") + (1..5).map { "${Backend.server.url}media/post-10$it.png" }
        val gallery = launch(
            GalleryActivity::class.java,
            Intent(app, GalleryActivity::class.java)
                .putStringArrayListExtra(GalleryActivity.EXTRA_IMAGES, ArrayList(images))
                .putExtra(GalleryActivity.EXTRA_SHAPE, "8")
        )
        // Reads which resource a page's drawable was built from, through its Robolectric shadow; a
        // downloaded image gives a value other than the placeholder's, and no drawable gives null.
        fun page(i: Int) = (gallery.pager.getChildAt(i) as ImageView).drawable?.let { shadowOf(it).createdFromResId }
        // The missing image keeps the placeholder; the next one is loaded over it.
        settle { page(1) != null && page(1) != R.drawable.img_placeholder }
        assertEquals(R.drawable.img_placeholder, page(0))
        // Clickable nodes sorted by their left edge, so index 2 is the third thumbnail in the row.
        fun thumbnails() = nodes().filter { SemanticsActions.OnClick in it.config }.sortedBy { it.boundsInRoot.left }
        tap(thumbnails()[2])
        settle { gallery.pager.currentItem == 2 }
        assertEquals(2, gallery.selectedIndex)
        // Paging to the last image moves the row to its end: the first thumbnail in view is cut, the last whole.
        gallery.pager.currentItem = 5
        settle { thumbnails().let { it.first().boundsInRoot.width < it.last().boundsInRoot.width } }
        assertEquals(5, gallery.selectedIndex)
    }
}
