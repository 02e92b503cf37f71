/*
 * Shows the image URLs from the intent in a ViewPager filling the top, with a Compose row of
 * thumbnails below it. Swiping writes selectedIndex, a Compose state, and the thumbnail content
 * reads that state, so the row recomposes on each page change. Each page is a new ImageView loaded
 * by Coil, with the placeholder shown while loading and on error.
 */
package app.k9cineblog.android.ui.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.k9cineblog.android.R
import coil.load
import j6.GalleryContentLambda

/** The images of [EXTRA_IMAGES] in a pager, over a row of thumbnails shaped by [EXTRA_SHAPE]. */
class GalleryActivity : ComponentActivity() {
    /**
     * A missing extra gives an empty list, so the pager has zero pages.
     */
    val images: List<String> by lazy { intent.getStringArrayListExtra(EXTRA_IMAGES).orEmpty() }
    val shapeSpec: String by lazy { intent.getStringExtra(EXTRA_SHAPE).orEmpty() }
    val pager: ViewPager by lazy { ViewPager(this) }
    var selectedIndex by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // Each page object is the ImageView itself, so an identity check matches a view to its
            // page.
            override fun isViewFromObject(view: View, page: Any) = view === page

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                ImageView(this@GalleryActivity).apply {
                    val placeholderImage = context.getDrawable(R.drawable.img_placeholder)
                    load(images[position]) { placeholder(placeholderImage); error(placeholderImage) }
                    container.addView(this)
                }

            // Pages leaving the pager's kept range are removed. Coming back to one builds a new
            // ImageView and loads the image again.
            override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectedIndex = position
            }
        })
        val thumbnails = ComposeView(this).apply {
            setContent {
                // Read here, so each new selection builds the row again and the row scrolls to it.
                selectedIndex
                GalleryContentLambda(this@GalleryActivity)()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A height of 0 with weight 1 lets the pager take all the height the thumbnail row
            // leaves.
            addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(thumbnails)
        })
    }

    companion object {
        const val EXTRA_IMAGES = "images"
        const val EXTRA_SHAPE = "shape"
    }
}
