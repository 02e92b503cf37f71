package app.k9cineblog.android.network.models

import app.k9cineblog.android.network.response.Values

/** A filter attribute: its id and label, all its values and the values selected. */
data class AttributeValues(
    var aId: String? = null,
    var aLabel: String? = null,
    var attributeList: ArrayList<Values> = arrayListOf(),
    var selectedAttributeList: ArrayList<Values> = arrayListOf()
)
