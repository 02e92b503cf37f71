package common

import android.content.Context
import android.graphics.Color
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.settingsResponse.ColorData
import app.k9cineblog.android.network.response.settingsResponse.SettingsResponse

/** The app's build-time switches and settings helpers. */
object AppConfig {
    const val debugMode = false

    /** Posts are shown from the local data when offline. */
    const val isOfflineEnabled = false

    /** The local database is cleared when another store (multisite) is picked. */
    const val clearDatabaseOnSiteChange = true

    /** The navigation bar's height in pixels, set by the activity. */
    var navigationBarHeight = 0

    /** The colours of a settings colour object, as ARGB ints. */
    data class Palette(val colors: List<Int>)

    /** The first colour of a settings colour object, as an ARGB int; null when it has none. */
    fun parseColor(appData: ColorData?) = parsePalette(appData)?.colors?.firstOrNull()

    fun parsePalette(appData: ColorData?) =
        appData?.colors?.mapNotNull { it.hex?.let(Color::parseColor) }?.let { Palette(it) }

    /** Puts the settings in use in memory. */
    fun saveSettings(settings: SettingsResponse?, context: Context) {
        APIData.instance.settingsResponse = settings
    }
}
