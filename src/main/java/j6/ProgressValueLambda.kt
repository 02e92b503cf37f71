package j6

import s0.f3

class ProgressValueLambda(private val progressState: f3<Float>) : () -> Float {
    override fun invoke(): Float {
        // Reads the state on each call, so callers see the latest value.
        return progressState.value
    }
}
