package app.color

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

object ColorConverter {
    /** The colour as an Android ARGB int. */
    fun toArgb(color: Color) = color.toArgb()
}
