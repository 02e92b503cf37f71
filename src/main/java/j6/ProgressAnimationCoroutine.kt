/*
 * Raises progressState to progress over steps delays; once stopped is set it jumps to 1f and ends.
 */
package j6

import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableState

suspend fun progressAnimationCoroutine(steps: Int, progress: Float, delayMillis: Long, stopped: MutableState<Boolean>, progressState: MutableState<Float>, ) {
    for (i in 1..steps) {
        // With progress 0.8f and 4 steps: 0.2, 0.4, 0.6, 0.8.
        progressState.value = progress / steps * i

        delay(delayMillis)

        if (stopped.value) {
            progressState.value = 1f
            break
        }
    }
    if (!stopped.value) {
        progressState.value = progress
    }
}
