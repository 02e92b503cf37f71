/*
 * Holds the profile layout's root with its profile view and progress bar, each passed in at
 * construction.
 */
package app.ui.databinding

import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.profile.AMSProfileView

/** Binding of R.layout.fragment_profile. */
class FragmentProfileBinding(
    private val root: RelativeLayout,
    val profileView: AMSProfileView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): RelativeLayout = root
}
