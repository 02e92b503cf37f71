package app.k9cineblog.android.ui.activities

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.k9cineblog.android.R
import app.k9cineblog.android.base.BaseActivity
import app.k9cineblog.android.network.APIData
import app.pagelist.ChatFragment
import app.pagelist.FilterFragment
import app.pagelist.MultiSiteFragment
import app.pagelist.PageListFragment
import app.pagelist.PostBlogListFragment
import app.pagelist.ProfileFragment
import app.pagelist.ViewClickHandler
import base.BaseFragment
import com.appmysite.baselibrary.sidemenu.AMSSideMenuView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import j6.HomeDismissListener
import j7.AppDialog

/**
 * The home screen: one section per bottom tab (posts, pages, profile, chat, and the sites when the
 * multisite add-on is bought), the same sections in the side menu, and a stack of the screens
 * opened from the current section; only its top screen is shown.
 */
class HomeActivity : BaseActivity() {
    private val sections = ArrayList<Pair<Int, () -> Fragment>>()
    private val stack = ArrayList<Fragment>()
    private var currentSection = 0
    private var menuLocked = false

    private lateinit var bottomBar: LinearLayout
    private lateinit var sideMenu: AMSSideMenuView
    private lateinit var progress: View
    var overlayView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        bottomBar = findViewById(R.id.bottom_bar)
        sideMenu = findViewById(R.id.side_menu)
        progress = findViewById(R.id.home_progress)
        overlayView = findViewById(R.id.overlay)

        sections.add(R.string.tab_posts to { PostBlogListFragment() })
        sections.add(R.string.tab_pages to { PageListFragment() })
        sections.add(R.string.tab_profile to { ProfileFragment() })
        sections.add(R.string.tab_chat to { ChatFragment() })
        val multisite = APIData.instance.getSettings(this)?.billing?.subscription_add_ons?.multisite_support_feature
        if (multisite?.status == 1 && !multisite.data?.multisite_connected_stores.isNullOrEmpty()) {
            sections.add(R.string.tab_sites to { MultiSiteFragment() })
        }
        for (i in sections.indices) {
            bottomBar.addView(sectionLabel(i), LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            sideMenu.addView(sectionLabel(i))
        }
        // A tap on the menu heading or beside the menu closes it.
        sideMenu.J = AMSSideMenuView.Listener { closeSideMenu() }
        overlayView?.setOnClickListener(ViewClickHandler(sideMenu, 2))

        // Screens from a previous instance are dropped: the first section starts afresh.
        supportFragmentManager.fragments.let { old ->
            if (old.isNotEmpty()) supportFragmentManager.beginTransaction().apply { old.forEach { remove(it) } }.commitNow()
        }
        selectSection(0)
    }

    private fun sectionLabel(index: Int) = TextView(this).apply {
        setText(sections[index].first)
        setPadding(24, 32, 24, 32)
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        setOnClickListener {
            closeSideMenu()
            selectSection(index)
        }
    }

    /** Shows the section's first screen (a "fromBottom" screen) in place of the whole stack. */
    fun selectSection(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        stack.forEach { transaction.remove(it) }
        stack.clear()
        val fragment = sections[index].second()
        fragment.arguments = Bundle().apply { putBoolean("fromBottom", true) }
        transaction.add(R.id.home_container, fragment)
        stack.add(fragment)
        transaction.commit()
        currentSection = index
        refreshToolbar()
    }

    fun addFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        stack.lastOrNull()?.let { transaction.hide(it) }
        transaction.add(R.id.home_container, fragment)
        stack.add(fragment)
        transaction.commit()
    }

    /** Removes the screen and shows the one under it; with none left, the first section opens. */
    fun removeFragment(fragment: Fragment) {
        if (!stack.remove(fragment)) return
        val transaction = supportFragmentManager.beginTransaction().remove(fragment)
        stack.lastOrNull()?.let { transaction.show(it) }
        transaction.commit()
        if (stack.isEmpty()) navigateBackFromTab()
    }

    fun showPreviousFragment() {
        stack.lastOrNull()?.takeIf { it.isHidden }?.let {
            supportFragmentManager.beginTransaction().show(it).commit()
        }
    }

    /** Back from a section's first screen that leaves by itself returns to the first section. */
    fun navigateBackFromTab() {
        setBottomBarVisibility(View.VISIBLE)
        selectSection(0)
    }

    fun setBottomBarVisibility(visibility: Int) {
        bottomBar.visibility = visibility
    }

    /** Marks the current section in the bottom bar and the side menu. */
    fun refreshToolbar() {
        for (i in sections.indices) {
            val style = if (i == currentSection) Typeface.BOLD else Typeface.NORMAL
            (bottomBar.getChildAt(i) as TextView).setTypeface(null, style)
            // The side menu's first child is its own heading.
            (sideMenu.getChildAt(i + 1) as TextView).setTypeface(null, style)
        }
    }

    /** Full view: the system bars are hidden while it is shown. */
    fun hideNavigation() {
        WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.systemBars())
    }

    fun showNavigation() {
        WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
    }

    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    /** The side menu can be opened unless a child screen (the filter) is on top. */
    fun isMenuEnabled() = !menuLocked

    fun onChildFragmentResumed() {
        menuLocked = true
        closeSideMenu()
    }

    fun onChildFragmentStopped() {
        menuLocked = false
    }

    fun onFilterSubmitted(fragment: FilterFragment) {
        removeFragment(fragment)
    }

    /** MENU opens the side menu, BACK leaves the fragment as the back key would. */
    fun setupTitleBarButton(button: AMSTitleBar.LeftButton, fragment: Fragment) {
        if (button == AMSTitleBar.LeftButton.MENU && isMenuEnabled()) {
            overlayView?.visibility = View.VISIBLE
            sideMenu.visibility = View.VISIBLE
        } else if (button == AMSTitleBar.LeftButton.BACK) {
            if (fragment is BaseFragment<*, *, *>) fragment.handleBackPress() else removeFragment(fragment)
        }
    }

    private fun closeSideMenu() {
        overlayView?.visibility = View.GONE
        sideMenu.visibility = View.GONE
    }

    /** Asks before leaving the app (back on a section's first screen). */
    fun exitApp() {
        val dialog = AppDialog(
            this, getString(R.string.exit_title), getString(R.string.exit_message),
            getString(R.string.yes), getString(R.string.no)
        )
        dialog.listener = HomeDismissListener(dialog, this)
        dialog.show()
    }
}
