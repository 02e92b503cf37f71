package app.ui.callback

import com.appmysite.baselibrary.profile.AMSProfileView

/**
 * Shows the translated version text in the profile view's version label.
 */
class TranslatedVersionCallback(private val profileView: AMSProfileView) : (String) -> Unit {
    override fun invoke(translation: String) {
        profileView.o.text = translation
    }
}
