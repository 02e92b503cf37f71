package app.postlist

import com.appmysite.baselibrary.custompost.AMSPostListValue

/** A row of the posts list. */
data class PostItem(
    override val postId: String?,
    override val title: String?,
    val image: String?,
    val author: String?,
    val date: String?,
    override val isBookmarked: Boolean
) : AMSPostListValue
