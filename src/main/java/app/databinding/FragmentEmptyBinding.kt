/*
 * Inflates fragment_empty, the no-internet screen, and keeps its root, timeout image, empty layout
 * and title bar.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import app.k9cineblog.android.R
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Binding of R.layout.fragment_empty (the no-internet screen). */
class FragmentEmptyBinding(
    private val rootView: LinearLayout,
    val imgTimeout: ImageView,
    val layoutEmpty: LinearLayout,
    val titleBarNointernet: AMSTitleBar
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEmptyBinding {
            // The cast throws ClassCastException unless the layout's root is a LinearLayout; with
            // attachToParent true the inflater returns the parent instead, so callers pass false.
            val root = inflater.inflate(R.layout.fragment_empty, parent, attachToParent) as LinearLayout
            return FragmentEmptyBinding(
                root, root.findViewById(R.id.img_timeout), root.findViewById(R.id.layout_empty),
                root.findViewById(R.id.title_bar_nointernet)
            )
        }
    }
}
