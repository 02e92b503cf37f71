/*
 * Picks colours from themeMode each time a getter is called, so a change affects only later reads.
 * The logo and image getters return fixed drawables whatever the mode.
 */
package app.language

import androidx.compose.ui.graphics.Color
import app.k9cineblog.android.R

/** The app's colours and images for the light and the dark theme. */
object ThemeColors {
    /**
     * LIGHT until set elsewhere.
     */
    var themeMode = RtlFlags.ThemeMode.LIGHT

    val darkBackgroundColor = Color(0xFF121212)
    val lightBackgroundColor = Color(0xFFFFFFFF)
    val darkSurfaceColor = Color(0xFF1E1E1E)

    private fun isDark() = themeMode == RtlFlags.ThemeMode.DARK

    fun textColor() = if (isDark()) Color.White else Color(0xFF1A1A1A)

    fun backgroundColor() = if (isDark()) darkBackgroundColor else lightBackgroundColor

    fun darkLogo() = R.drawable.logo_dark

    fun lightLogo() = R.drawable.logo_light

    fun getNoInternetImage() = R.drawable.no_internet

    fun getNoDataImage() = R.drawable.no_data
}
