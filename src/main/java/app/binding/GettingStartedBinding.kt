/*
 * Holds the fragment_getting_started root with its continue button, progress bar and skip text,
 * returning the root as a ConstraintLayout.
 */
package app.binding

import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** Binding of R.layout.fragment_getting_started. */
class GettingStartedBinding(
    private val rootView: ConstraintLayout,
    val btnContinue: TextView,
    val progressBar: ProgressBar,
    val txtSkip: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
