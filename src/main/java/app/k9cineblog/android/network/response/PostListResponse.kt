package app.k9cineblog.android.network.response

import app.k9cineblog.android.network.models.ValueListFilter

/** One page of posts, the total count of matching posts and the attributes they can be filtered by. */
data class PostListResponse(
    val data: List<GetAllPagesResponseList>? = null,
    val total: Int? = null,
    val filter: ValueListFilter? = null
)
