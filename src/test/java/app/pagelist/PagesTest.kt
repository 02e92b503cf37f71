/*
 * Robolectric tests that drive the pages tab of HomeActivity against the stub Backend and check
 * what the list and detail fragments put on screen. Most tests reach the pages tab through
 * pages(), which also sets the shared lateinit home activity; the last test reaches it through
 * tab(), and every other helper reads home. Helpers then compare the visible texts, colours, web
 * view data and system bar state. The topmost fragment of a type is the last one of that type in
 * the fragment manager, so stacked page levels are addressed by the order they were added in.
 */
package app.pagelist

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import app.k9cineblog.android.Backend
import app.k9cineblog.android.MainActivity
import app.k9cineblog.android.R
import app.k9cineblog.android.click
import app.k9cineblog.android.launch
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import app.k9cineblog.android.nextStarted
import app.k9cineblog.android.settle
import app.k9cineblog.android.texts
import app.k9cineblog.android.ui.activities.HomeActivity
import app.network.ApiResult
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The pages tree, its child levels, a page and its full HTML view. */
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    /**
     * Reads Backend.server so the stub server object is initialised before any test launches an
     * activity.
     */
    init { Backend.server }

    private lateinit var home: HomeActivity

    /** From the start to the home screen, then the pages tab until [shown] is on screen. */
    private fun pages(shown: String = "About us") {
        launch(MainActivity::class.java)
        // MainActivity is launched first, and the intent it starts next is caught inside the
        // settle condition; HomeActivity is then launched with that intent, so it gets whatever
        // MainActivity passed on.
        var next: Intent? = null
        settle { next = nextStarted(); next != null }
        home = launch(HomeActivity::class.java, next)
        tab(shown)
    }

    private fun tab(shown: String) {
        click("Pages", home.findViewById(R.id.bottom_bar))
        settle { shown in texts() }
    }

    /**
     * The last match is the newest fragment of type F, because the fragment manager lists
     * fragments in the order they were added.
     */
    private inline fun <reified F> top() = home.supportFragmentManager.fragments.filterIsInstance<F>().last()
    private fun list() = top<PageListFragment>().binding.listView

    /** The row of [title] on the list shown: its title, then its arrow if it has one. */
    private fun row(title: String): ViewGroup {
        // Depth-first search that returns the first TextView whose text equals title exactly. A
        // title that is not on screen yields null, and the !! below throws.
        fun find(v: View): TextView? = if (v is TextView && v.text == title) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The title's parent is the row, so child 0 is the title and child 1 the arrow.
        return find(list())!!.parent as ViewGroup
    }

    private fun arrow(title: String, shown: String) {
        // A row without an arrow has no child 1, so getChildAt returns null and the click fails
        // with a NullPointerException.
        row(title).getChildAt(1).performClick()
        settle { shown in texts() }
    }

    private fun back() {
        home.onBackPressedDispatcher.onBackPressed()
        settle(3) { true }
    }

    /**
     * requestedVisibleTypes is a bit mask, and the and binds before != in Kotlin. A result of
     * false means the status bars were asked to hide, as the full view does.
     */
    private fun barsShown() = home.window.insetsController!!.requestedVisibleTypes and WindowInsets.Type.statusBars() != 0

    @Test
    fun topLevelShowsThePublishedPagesInTheSettingsColours() {
        pages()
        // The top level starts with the "Menu" and "Pages" header, and a ">" follows each page
        // that has children. Contact and "Trailer of the month" have no ">", so they are leaves.
        assertEquals(listOf("Menu", "Pages", "About us", ">", "Guides", ">", "Contact", "Trailer of the month"), texts(list()))
        assertEquals(Color.parseColor("#FFFFFF"), (list().background as ColorDrawable).color)
        assertEquals(Color.parseColor("#F2F2F7"), (row("Contact").background as ColorDrawable).color)
        assertEquals(Color.parseColor("#1F1F1F"), (row("Contact").getChildAt(0) as TextView).currentTextColor)
    }

    @Test
    fun arrowsOpenTheChildLevelsAndBackReturns() {
        pages()
        arrow("About us", "Our team")
        // A child level starts with "Back" and the parent's title, followed by the parent's
        // children.
        assertEquals(listOf("Back", "About us", "Our team", ">"), texts(list()))
        arrow("Our team", "Volunteers")
        assertEquals(listOf("Back", "Our team", "Volunteers"), texts(list()))
        // The in-list Back button pops one level only, back to the "About us" level.
        click("Back")
        settle { "Volunteers" !in texts() }
        assertEquals(listOf("Back", "About us", "Our team", ">"), texts(list()))
        back()
        // After the system back, the list is at the top level again: Menu, Pages, About us, >,
        // Guides, so Guides sits at index 4.
        assertEquals("Guides", texts(list())[4])
        arrow("Guides", "Streaming guide")
        assertEquals(listOf("Back", "Guides", "Choosing a film for kids", "Streaming guide", ">"), texts(list()))
    }

    @Test
    fun pageOpensItsContentAndItsFullHtmlView() {
        pages()
        click("Trailer of the month")
        settle { "Open full view" in texts() }
        assertEquals("Trailer of the month", texts()[1])
        // The page body is the data of the last loadDataWithBaseURL call on the detail web view.
        // The rounded iframe marks embedded video content.
        val html = shadowOf(top<PageDetailFragment>().binding.webView).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<iframe style=\"border-radius: 20px;\""))

        // Opens the full view and checks that it hides the status bars.
        fun full(): PageDetailFragment2 {
            click("Open full view")
            settle { home.supportFragmentManager.fragments.last() is PageDetailFragment2 }
            assertFalse(barsShown())
            return top()
        }
        // Iframe content: the second web view, without the scroll container, radius stripped.
        var view = full().binding
        // The expected data is the detail HTML with both spellings of the radius rule removed. For
        // example, <iframe style="border-radius: 20px;" becomes <iframe style="".
        assertEquals(html.replace("border-radius: 20px;", "").replace("border-radius:20px;", ""),
            shadowOf(view.videoView2).lastLoadDataWithBaseURL.data)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(view.nestedScroll, view.constWebView, view.constWebView2).map { it.visibility })
        // In the iframe case the first web view never gets any data.
        assertNull(shadowOf(view.videoView).lastLoadDataWithBaseURL)
        // Leaving fullscreen video brings the system bars back and tells the page.
        val chrome = shadowOf(view.videoView2).webChromeClient
        // The flags are captured before fullscreen, so the assert after onHideCustomView proves
        // they are restored exactly.
        val flags = home.window.decorView.systemUiVisibility
        var left = false
        // The lambda is the custom view callback. Setting left to true proves that hiding the
        // custom view calls it back.
        chrome.onShowCustomView(View(home)) { left = true }
        assertTrue(home.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        chrome.onHideCustomView()
        assertEquals(flags, home.window.decorView.systemUiVisibility)
        assertTrue(left)
        // The close cross is a Compose view. Its clickable semantics node is found and its OnClick
        // action invoked as a tap would, which closes the full view and brings the bars back.
        val cross = (view.imageCross.getChildAt(0) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(true)
            .first { SemanticsActions.OnClick in it.config }
        cross.config[SemanticsActions.OnClick].action!!()
        settle { "Open full view" in texts() && barsShown() }

        click("Back")
        settle { "Contact" in texts() }
        click("Contact")
        settle { "Open full view" in texts() }
        view = full().binding
        // Contact has plain HTML without an iframe, so it goes to the first web view inside the
        // scroll container, and that container stays visible.
        assertEquals("<h1>Contact</h1><p>Write to hello@k9cineblog.example.</p>", shadowOf(view.videoView).lastLoadDataWithBaseURL.data)
        assertEquals(View.VISIBLE, view.nestedScroll.visibility)
        // System back also leaves the full view and shows the bars again.
        back()
        settle { "Open full view" in texts() && barsShown() }
        // Without content the full view opens empty.
        home.addFragment(PageDetailFragment2())
        settle { home.supportFragmentManager.fragments.last() is PageDetailFragment2 }
        assertEquals("", shadowOf(top<PageDetailFragment2>().binding.videoView).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun failedAndOfflineLoadsShowTheirViewsAndReloadsLoadAgain() {
        // The pages entry of the stub app with id "101" is swapped for a bare number so the first
        // load fails. finally puts the served value back even if pages() throws, so the retry gets
        // real pages.
        val app = Backend.server.store.app("101")!!
        val served = app.get("pages")
        app.add("pages", JsonPrimitive(0))
        try { pages("Something went wrong. Tap to retry") } finally { app.add("pages", served) }
        click("Something went wrong. Tap to retry")
        settle { "About us" in texts() }

        // Offline is simulated by clearing the shadow's active network info. It is restored in
        // finally so the rest of the test runs online.
        val manager = home.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        try { tab("No internet connection. Tap to retry") } finally { connectivity.setActiveNetworkInfo(network) }
        // Each registered network callback hears that the network is available, and the list
        // reloads without a tap.
        connectivity.networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) }
        settle { "About us" in texts() }

        // The server holds the answers past the list's 30 s timeout, which loads the pages again.
        var answers = 0
        // The store lock is held while the tab opens and the main looper's clock moves 31 s, one
        // second past the 30 s timeout.
        synchronized(Backend.server.store) {
            click("Pages", home.findViewById(R.id.bottom_bar))
            // Idling first lets the list fragment be created before top() looks it up.
            shadowOf(Looper.getMainLooper()).idle()
            // The observer is attached before the clock moves. observeForever also calls it at
            // once if the LiveData already holds a value, and that call counts toward answers.
            top<PageListFragment>().viewModel.pagesListData.observeForever { answers++ }
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        }
        settle { answers == 2 && "About us" in texts() }
    }

    @Test
    fun treeKeepsPublishedPagesOnTheirLevelsUnderTheirParents() {
        pages()
        // Builds a page response whose title is "P" followed by the id.
        fun page(id: String, status: String?, level: Int, parent: String) = GetAllPagesResponseList(id, "P$id", status, level, parent)
        // Setting the LiveData directly feeds the fragment this tree without going to the server.
        top<PageListFragment>().viewModel.pagesListData.value = ApiResult.Success(listOf(
            page("1", "publish", 0, "0"), page("2", "draft", 0, "0"), page("3", "publish", 1, "2"), page("4", "publish", 1, "1"),
            page("5", "publish", 1, "1"), page("6", "publish", 2, "5"), page("7", null, 0, "0"), page("8", "publish", 2, "1"),
            GetAllPagesResponseList("9", "P9", "publish", null, "0")))
        // Only P1 is published at level 0 with parent "0". P2 is a draft, P7 has no status and P9
        // has no level, so none of them is listed; P1 has children, so it shows ">".
        assertEquals(listOf("Menu", "Pages", "P1", ">"), texts(list()))
        // The map keeps every published page whatever its level or parent, so P3 is kept although
        // its parent is a draft. The draft 2 and the statusless 7 are left out.
        assertEquals(setOf("1", "3", "4", "5", "6", "8", "9"), APIData.instance.pageMap.keys)
        row("P1").getChildAt(1).performClick()
        val children = APIData.instance.pageItems!!
        // P1's children are the level-1 pages with parent "1": P4, and P5 with P6 (level 2, parent
        // "5") under it. P8 has parent "1" but level 2, so it is not on the level below P1 and
        // does not appear.
        assertEquals(listOf("P4" to null, "P5" to listOf("P6")), children.map { c -> c.title to c.children?.map { it.title } })
    }
}
