package app.attributes

import com.appmysite.baselibrary.posts.AMSFilterValue

/** A row of the filter: an attribute with its values as children, or one value. */
class AttributeItem : AMSFilterValue {
    var id: String? = null
    override var label: String? = null
    override var selected = false
    override var children: ArrayList<AttributeItem>? = null
}
