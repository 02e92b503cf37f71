package listener

/** Told when its screen has become the one shown. */
interface VisibilityListener {
    fun onBecomeVisible()
}
