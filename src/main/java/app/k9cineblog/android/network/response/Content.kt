package app.k9cineblog.android.network.response

/** A content block of a post; blocks are shown in the order of their position. */
class Content {
    private var position: Int? = null

    fun getPosition() = position
}
