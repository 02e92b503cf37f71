package app.attributes

import com.appmysite.baselibrary.posts.AMSFilterListener

/** What the filter screen hears from its AMSFilterComposeView. */
interface AttributeListener : AMSFilterListener<AttributeItem> {
    fun onFilterCleared()
}
