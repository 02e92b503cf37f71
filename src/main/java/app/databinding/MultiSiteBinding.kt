/*
 * Holds the fragment_multi_site root with the merge-app view, heading, its layout, progress bar
 * and title bar, returned as a FrameLayout.
 */
package app.databinding

import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.mergeapp.AMSMergeComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Binding of R.layout.fragment_multi_site. */
class MultiSiteBinding(
    private val rootView: FrameLayout,
    val amsMergeApp: AMSMergeComposeView,
    val heading: TextView,
    val mergeRel: RelativeLayout,
    val progressBarMerge: ProgressBar,
    val titleBar: AMSTitleBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
