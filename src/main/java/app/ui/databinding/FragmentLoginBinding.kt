/*
 * Holds the login layout's root and its email, password, button and progress views, all passed in
 * by the caller.
 */
package app.ui.databinding

import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.viewbinding.ViewBinding

/** Binding of R.layout.fragment_login. */
class FragmentLoginBinding(
    private val root: FrameLayout,
    val email: EditText,
    val password: EditText,
    val btnLogin: Button,
    val progressBar: ProgressBar
) : ViewBinding {
    /**
     * Typed root, so callers need no cast.
     */
    override fun getRoot(): FrameLayout = root
}
