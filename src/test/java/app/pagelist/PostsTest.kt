/*
 * Robolectric tests for the posts tab, driven through the stub Backend. start() reaches
 * HomeActivity and waits for the first post title. Each test then works the sort sheet, filter,
 * search, category and tag lists, bookmarks or a post, and checks the visible texts, the paging
 * adapter's loaded items, the list view model's query filters and the stub store's data. The store
 * is shared by all tests, so changes to the app settings and to the reader's bookmarks or session
 * are undone in finally blocks. offline() clears the shadow active network only for the block it
 * runs.
 */
package app.pagelist

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.k9cineblog.android.Backend
import app.k9cineblog.android.MainActivity
import app.k9cineblog.android.R
import app.k9cineblog.android.click
import app.k9cineblog.android.current
import app.k9cineblog.android.launch
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.nextStarted
import app.k9cineblog.android.settle
import app.k9cineblog.android.texts
import app.k9cineblog.android.ui.activities.HomeActivity
import app.postlist.PostItem
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.ids
import stubserver.str

/** Posts: list, sort, filter, category and tag lists, search, bookmarks online and offline, bookmarks list, a post. */
@RunWith(RobolectricTestRunner::class)
class PostsTest {
    /**
     * Reads Backend.server so the stub server object is initialised before any test launches an
     * activity.
     */
    init { Backend.server }

    private val store = Backend.server.store
    /**
     * Tests use the store's first app and its user whose email equals READER.
     */
    private val app = store.apps[0]
    private val reader = store.users(app).first { it.str("email") == READER }
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity

    /** From the start to the posts tab; with [user] the reader is logged in first. Returns the user token. */
    private fun start(user: Boolean = false): String? {
        // With user set, the reader logs in on the stub store and the token is saved as bearer
        // login data before launch, so the app starts logged in. Otherwise the token is null.
        val token = if (!user) null else store.login(app, READER, "Reader#2024").also {
            APIData.saveLoginData(context, """{"token_type":"Bearer","access_token":"$it"}""")
        }
        launch(MainActivity::class.java)
        var next: Intent? = null
        settle { next = nextStarted(); next != null }
        home = launch(HomeActivity::class.java, next)
        // LOYAL is the first title in the default latest order, so seeing it means the first page
        // has loaded.
        settle { LOYAL in texts() }
        return token
    }

    /** The reader's bookmarks as the data file has them, and the session ended. */
    private fun restore(token: String?) {
        // Resets the reader's bookmarks to 103 and 108 while holding the store lock. The session
        // is logged out only when a token was obtained.
        synchronized(store) { reader.add("bookmarks", JsonArray().apply { add("103"); add("108") }) }
        token?.let { store.logout(it) }
    }

    /**
     * Depth-first search from the current activity's decor view. A view that is not VISIBLE cuts
     * off its whole subtree, and the first view of the type that passes test is returned.
     */
    private fun <V : View> find(type: Class<V>, v: View? = current?.window?.decorView, test: (V) -> Boolean = { true }): V? = when {
        v == null || v.visibility != View.VISIBLE -> null
        type.isInstance(v) && test(type.cast(v)!!) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(type, v.getChildAt(it), test) }
        else -> null
    }

    private fun list() = find(RecyclerView::class.java)!!
    /**
     * Only items the paging adapter has already loaded are included. The result is empty when no
     * visible RecyclerView exists or its adapter is not a PagingDataAdapter.
     */
    private fun posts() = (find(RecyclerView::class.java)?.adapter as? PagingDataAdapter<*, *>)?.snapshot()?.items.orEmpty().map { it as PostItem }
    private fun titles() = posts().map { it.title }
    /**
     * The filters of the newest list fragment's view model, which the tests treat as the query
     * parameters of its loads.
     */
    private fun params() = home.supportFragmentManager.fragments.filterIsInstance<PostBlogListFragment>().last().getViewModel().filters
    private fun top() = home.supportFragmentManager.fragments.last()

    /** The posts the list shows as bookmarked, and a tap on the bookmark word beside [title]. */
    private fun marked() = posts().filter { it.isBookmarked }.map { it.postId }
    /**
     * The title's parent is the row, and child 1 is the bookmark word next to the title.
     */
    private fun toggle(title: String) = (find(TextView::class.java) { it.text == title }!!.parent as ViewGroup).getChildAt(1).performClick()

    /** Opens the sort sheet from the header word [header]. */
    private fun sortSheet(header: String): AlertDialog {
        click(header)
        // The shadow only tracks the latest dialog, so the wait ends when that dialog is showing.
        settle { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun connectivity() = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Restoring the network info does not notify any callbacks. Tests that need the reconnect call
     * the callbacks themselves.
     */
    private fun offline(block: () -> Unit) {
        val network = connectivity().activeNetworkInfo
        shadowOf(connectivity()).setActiveNetworkInfo(null)
        try { block() } finally { shadowOf(connectivity()).setActiveNetworkInfo(network) }
    }

    /**
     * The added fragment becomes the last one, so params() reads its view model.
     */
    private fun open(args: Bundle) = home.addFragment(PostBlogListFragment().apply { arguments = args })

    @Test
    fun postsListShowsTheFirstPageInAGridWithTheCountPagesOnScrollAndShowsNoInternetOffline() {
        start()
        val list = list()
        assertTrue(list.layoutManager is GridLayoutManager)
        // The total count is shown as text: 28 posts.
        assertTrue("28" in texts())
        // Scrolling to the last loaded item is repeated until the adapter holds all 28. The ids
        // 101 to 128 then come back in order.
        settle { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 28 }
        assertEquals((101..128).map { "$it" }, posts().map { it.postId })

        offline {
            // Picking Oldest while offline ends on the no-internet view. After the network
            // returns, tapping that view reloads in oldest order.
            val sheet = sortSheet("Sort")
            shadowOf(sheet).clickOnItem(2)
            settle { NO_INTERNET in texts() }
        }
        click(NO_INTERNET)
        settle { titles().first() == OLDEST }
    }

    @Test
    fun sortSheetOffersThreeOrdersWithLatestChosenAndReloadsInTheOrderPicked() {
        start()
        var sheet = sortSheet("Sort")
        // The sheet lists Featured, Latest and Oldest, and the default Latest is checked at index
        // 1.
        assertEquals(listOf("Featured", "Latest", "Oldest"), (0 until 3).map { sheet.listView.adapter.getItem(it).toString() })
        assertEquals(1, sheet.listView.checkedItemPosition)
        shadowOf(sheet).clickOnItem(2)
        settle { titles().first() == OLDEST }
        // Oldest maps to "asc", Featured to "featured" and Latest to "desc". Once a sort is
        // chosen, the header reads "Sort (applied)".
        assertEquals("asc", params()["sorting"])
        assertTrue("Sort (applied)" in texts())

        sheet = sortSheet("Sort (applied)")
        assertEquals(2, sheet.listView.checkedItemPosition)
        shadowOf(sheet).clickOnItem(0)
        settle { titles().take(2) == listOf(COLLIE, "Review: The Long Walk Home") }
        assertEquals("featured", params()["sorting"])
        shadowOf(sortSheet("Sort (applied)")).clickOnItem(1)
        settle { titles().first() == LOYAL }
        assertEquals("desc", params()["sorting"])
    }

    @Test
    fun filterAppliesTheChosenValuesKeepsThemBetweenOpeningsAndResetReloadsTheAppliedFilter() {
        start()
        click("Filter")
        // Filter rows read "[ ] name" when unchecked and "[x] name" when checked.
        settle { "[ ] Drama" in texts() }
        assertTrue(texts().containsAll(listOf("Categories", "[ ] Reviews", "Tags", "[ ] classic", "Genre", "Decade", "Paw rating")))
        click("[ ] Drama")
        click("[ ] Comedy")
        click("Apply")
        settle { "Filter (applied)" in texts() && "14" in texts() }
        // Drama and Comedy become the genre ids joined with a comma, "31,32", and the count shows
        // 14 posts.
        assertEquals("31,32", params()["filter[genre]"])

        click("Filter (applied)")
        settle { "[x] Drama" in texts() && "[x] Comedy" in texts() }
        click("[x] Comedy")
        click("[ ] 1980s")
        // Reset goes back to the last applied choice, Drama and Comedy checked and 1980s not,
        // rather than clearing everything.
        click("Reset")
        assertTrue(texts().containsAll(listOf("[x] Drama", "[x] Comedy", "[ ] 1980s")))
        click("[x] Comedy")
        click("Apply")
        // Applying Drama alone gives genre "31" and 7 posts, with LOYAL and COLLIE among the first
        // two.
        settle { "7" in texts() }
        assertEquals("31", params()["filter[genre]"])
        assertEquals(setOf(LOYAL, COLLIE), titles().take(2).toSet())
    }

    @Test
    fun aFilterNarrowedToNoMatchEndsOnNoPostsFoundAndAMatchingOneShowsItsRowsAgain() {
        start()
        // Each step toggles one value: Drama gives 7, adding Reviews gives 3, adding award-winner
        // gives no match, removing it gives 3 again, and adding it back gives no match. With no
        // match the count text is "-".
        for ((value, count) in listOf("Drama" to "7", "Reviews" to "3", "award-winner" to "-", "award-winner" to "3", "award-winner" to "-")) {
            // Only the first step opens from "Filter", since nothing is applied yet; later steps
            // open from "Filter (applied)".
            click(if (count == "7") "Filter" else "Filter (applied)")
            settle { "Genre" in texts() }
            // The row is matched by its ending, so it is clicked whether it is checked or not.
            click(texts().first { it.endsWith("] $value") })
            click("Apply")
            settle { count in texts() && "Loading…" !in texts() }
            if (count == "-") assertTrue("No posts found" in texts()) else assertEquals(count.toInt(), titles().size)
        }
    }

    @Test
    fun searchOpensTheMatchesAndCategoryAndTagListsHideTheirAttributeInTheFilter() {
        start()
        click("Search")
        settle { "Reviews" in texts() && "animation" in texts() }
        // The search is sent as the keyboard's search action would send it. The results show the
        // query and a count of 2.
        home.findViewById<EditText>(R.id.search_text).apply { setText("rescue") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle { titles() == listOf("Review: Rescue Road", "News: a rescue dog wins best supporting role") }
        assertTrue(texts().containsAll(listOf("rescue", "2")))

        // Each entry gives the row opened from the search screen, its post count, the filter
        // section still shown and the one hidden. A category list hides Categories, and a tag list
        // hides Tags.
        for ((row, count, shown, hidden) in listOf(listOf("Reviews", "7", "Tags", "Categories"), listOf("animation", "5", "Categories", "Tags"))) {
            click("Back")
            settle { row in texts() }
            click(row)
            settle { count in texts() && titles().size == count.toInt() }
            click("Filter")
            settle { "Genre" in texts() }
            assertTrue(shown in texts())
            assertFalse(hidden in texts())
            click("Back")
            settle { "Filter" in texts() }
        }
        // The last list opened is the animation tag, so its id 22 is the tag filter.
        assertEquals("22", params()["filter[post_tag]"])
    }

    @Test
    fun queryParametersFollowTheListArgumentsAndTheListStyleFollowsTheSettings() {
        // The list style is read from the app settings when the list starts. It is set to list
        // only around start(), and finally sets it back to grid for other tests.
        val settings = app.getAsJsonObject("settings").getAsJsonObject("post_settings")
        settings.addProperty("postsViewStyle", "list")
        try { start() } finally { settings.addProperty("postsViewStyle", "grid") }
        assertFalse(list().layoutManager is GridLayoutManager)
        // The plain query: newest first, 20 posts per page, starting at 0.
        val plain = mapOf("sorting" to "desc", "limit" to "20", "skip" to "0")
        assertEquals(plain, params())

        // Category ids join with a comma, the tag list becomes the tag filter and searchValue
        // becomes search. All of them are added to the plain query.
        open(Bundle().apply {
            putStringArrayList("categoryId", arrayListOf("4", "9"))
            putStringArrayList("tagId", arrayListOf("22"))
            putString("searchValue", "dog")
        })
        settle { titles() == listOf("Interview: the voice of Captain Woof", "Interview: training dogs for the camera") }
        assertEquals(plain + mapOf("search" to "dog", "filter[category]" to "4,9", "filter[post_tag]" to "22"), params())

        // With allPost set, the category argument is ignored and the query stays plain.
        open(Bundle().apply { putBoolean("allPost", true); putStringArrayList("categoryId", arrayListOf("4")) })
        settle { titles().size >= 20 }
        assertEquals(plain, params())
    }

    @Test
    fun bookmarkOnlineAsksALoggedOutUserToLogInThenAddsAndRemovesOnTheServer() {
        start()
        try {
            toggle(LOYAL)
            // A logged-out tap on the bookmark word opens the login screen instead of saving a
            // bookmark.
            settle { top() is LoginFragment }
            home.findViewById<EditText>(R.id.email).setText(READER)
            home.findViewById<EditText>(R.id.password).setText("Reader#2024")
            click("Login")
            // Logged in, the list is asked again as the reader, whose bookmarks show.
            settle { LOYAL in texts() && marked() == listOf("103", "108") }
            toggle(LOYAL)
            // Each online toggle is checked against the server's copy of the bookmarks.
            settle { "101" in reader.ids("bookmarks") }
            toggle(LOYAL)
            settle { "101" !in reader.ids("bookmarks") }
        } finally {
            // The token comes from the saved login data, because the login happened inside the
            // app.
            restore(APIData.instance.getLoginData(context)?.access_token)
        }
    }

    @Test
    fun offlineBookmarksAreKeptAndShownThenSentWhenTheNetworkReturns() {
        val token = start(user = true)
        try {
            settle { marked() == listOf("103", "108") }
            offline {
                toggle(LOYAL)
                settle { "101" in marked() }
                toggle(STUNT)
                settle { marked() == listOf("101", "108") }
                // Offline toggles are kept as id-to-state pairs: 101 added, and 103 (STUNT)
                // removed. The server still holds 103 and 108.
                assertEquals(mapOf("101" to true, "103" to false), APIData.instance.getOfflineBookmarks(context))
                assertEquals(setOf("101"), APIData.instance.getBookmarkIds(context).toSet())
                assertEquals(listOf("103", "108"), reader.ids("bookmarks"))
            }
            val network = connectivity().activeNetwork!!
            // Every registered callback hears the network return. The kept changes are then sent,
            // and the offline map empties.
            shadowOf(connectivity()).networkCallbacks.forEach { it.onAvailable(network) }
            settle { APIData.instance.getOfflineBookmarks(context).isEmpty() }
            // Once the kept changes reach the server, 101 is added and 103 removed, leaving 101
            // and 108.
            assertEquals(setOf("101", "108"), reader.ids("bookmarks").toSet())
            settle { marked() == listOf("101", "108") }
        } finally {
            restore(token)
        }
    }

    @Test
    fun bookmarksListShowsTheReadersPostsAndRefreshesAfterARemoval() {
        val token = start(user = true)
        try {
            click("Bookmarks")
            // The bookmarks list shows the reader's two bookmarked posts with a count of 2.
            settle { titles() == listOf("Review: Rescue Road", STUNT) }
            assertTrue("2" in texts())
            toggle(STUNT)
            // Removing STUNT's bookmark reloads the list, and the server keeps only 108.
            settle { titles() == listOf("Review: Rescue Road") }
            assertEquals(listOf("108"), reader.ids("bookmarks"))
            assertTrue("1" in texts())
        } finally {
            restore(token)
        }
    }

    @Test
    fun aTappedPostOpensWithTitleImageAndBodyCachedOrFetchedById() {
        start()
        click(LOYAL)
        // Tapping a title opens the detail fragment. Its web view body holds the post text and its
        // image path.
        settle { top() is PageDetailFragment && find(WebView::class.java) != null }
        assertTrue(LOYAL in texts())
        var body = shadowOf(find(WebView::class.java)).lastLoadDataWithBaseURL.data
        assertTrue("Post 1, written by Mara Quill" in body && "media/post-101.png" in body)

        // With the detail cache cleared, the fragment opened with postId 128 and fromPost must
        // fetch the post by id.
        APIData.instance.postDetails.clear()
        home.addFragment(PageDetailFragment().apply { arguments = Bundle().apply { putString("postId", "128"); putBoolean("fromPost", true) } })
        settle { OLDEST in texts() }
        body = shadowOf(find(WebView::class.java)).lastLoadDataWithBaseURL.data
        assertTrue("Post 28," in body && "media/post-128.png" in body)
    }

    /**
     * Titles and texts from the stub data that the tests wait for and compare.
     */
    companion object {
        const val READER = "reader@k9cineblog.example"
        const val LOYAL = "The Loyal Companion: a review"
        const val STUNT = "Talking to a canine stunt trainer"
        const val COLLIE = "Why the classic collie film still works"
        const val OLDEST = "List: animated dogs of the 2010s"
        const val NO_INTERNET = "No internet connection. Tap to retry"
    }
}
