package app.language

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Reads a corner spec: one radius in dp for all corners ("8"), or four ("8,8,0,0", clockwise from top start). */
object ShapeParser {
    fun parse(spec: String, scale: Float): Shape {
        val radii = spec.split(",").map { (it.trim().toFloatOrNull() ?: 0f) * scale }
        return if (radii.size == 4) RoundedCornerShape(radii[0].dp, radii[1].dp, radii[2].dp, radii[3].dp)
        else RoundedCornerShape(radii[0].dp)
    }
}
