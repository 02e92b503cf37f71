package app.k9cineblog.android.network.response

/** A page or a post, as the pages and posts lists answer them. */
data class GetAllPagesResponseList(
    val id: String? = null,
    val title: String? = null,
    val status: String? = null,
    val level: Int? = null,
    val parent: String? = null,
    val content: String? = null,
    val image: String? = null,
    val author: String? = null,
    val date: String? = null,
    val bookmarked: Boolean? = null
)
