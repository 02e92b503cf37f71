/*
 * Holds the fragment_change_password root with its change-password view and progress bar,
 * returning that root as a RelativeLayout.
 */
package app.databinding

import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.changePassword.AMSChangePasswordView

/** Binding of R.layout.fragment_change_password. */
class ChangePasswordBinding(
    private val rootView: RelativeLayout,
    val changePasswordView: AMSChangePasswordView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}
