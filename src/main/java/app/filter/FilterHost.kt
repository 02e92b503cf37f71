package app.filter

import app.k9cineblog.android.network.models.AttributeValues
import app.k9cineblog.android.network.models.ValueListFilter

/** The screen a FilterFragment edits the filter for. */
interface FilterHost {
    fun getSavedFilter(): ValueListFilter
    fun getFilterDraft(): ValueListFilter
    fun onAttributesUpdated(data: ArrayList<AttributeValues>)
}
