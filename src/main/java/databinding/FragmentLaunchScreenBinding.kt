/*
 * Binding that holds only the launch screen's root ConstraintLayout.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Binding of R.layout.fragment_launch_screen. */
class FragmentLaunchScreenBinding(private val rootView: ConstraintLayout) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
