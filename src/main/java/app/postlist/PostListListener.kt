package app.postlist

import com.appmysite.baselibrary.custompost.AMSPostListListener

/** What a posts list screen hears from its AMSPostListComposeView. */
interface PostListListener : AMSPostListListener<PostItem> {
    fun onPullRefreshNoop() {}
    fun onFilterReset() {}
}
