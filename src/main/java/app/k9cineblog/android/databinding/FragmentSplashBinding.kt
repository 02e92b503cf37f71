package app.k9cineblog.android.databinding

import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding

/** Binding of R.layout.fragment_splash (no views are read from it). */
class FragmentSplashBinding(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun bind(view: View) = FragmentSplashBinding(view as FrameLayout)
    }
}
