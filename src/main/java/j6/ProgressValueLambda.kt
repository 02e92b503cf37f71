/*
 * Reads the current Float from progressState each time it is called.
 */
package j6

import androidx.compose.runtime.State

class ProgressValueLambda(private val progressState: State<Float>) : () -> Float {
    override fun invoke(): Float {
        return progressState.value
    }
}
