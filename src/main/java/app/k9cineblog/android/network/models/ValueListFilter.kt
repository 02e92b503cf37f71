package app.k9cineblog.android.network.models

import app.k9cineblog.android.network.response.Categories
import app.k9cineblog.android.network.response.Tags

/** The attributes posts can be filtered by; formCategory / formTags: the list is one category's / tag's posts. */
data class ValueListFilter(
    var attributeList: ArrayList<AttributeValues> = arrayListOf(),
    var categoriesList: List<Categories>? = null,
    var tagList: List<Tags>? = null,
    var formCategory: Boolean = false,
    var formTags: Boolean = false
) {
    fun deepCopy() = copy(attributeList = ArrayList(attributeList.map {
        it.copy(attributeList = ArrayList(it.attributeList.map { v -> v.copy() }),
            selectedAttributeList = ArrayList(it.selectedAttributeList.map { v -> v.copy() }))
    }))
}
