/*
 * Holds the post-detail layout's root with its title bar and settings view, each passed in at
 * construction.
 */
package app.ui.databinding

import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.settings.AMSSettingView
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Binding of R.layout.fragment_post_detail. */
class FragmentPostDetailBinding(
    private val root: LinearLayout,
    val titleBar: AMSTitleBar,
    val settingView: AMSSettingView
) : ViewBinding {
    override fun getRoot(): LinearLayout = root
}
