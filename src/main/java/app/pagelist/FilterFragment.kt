/*
 * Displays filter attributes in a compose filter view and turns the user's choices back into
 * filter data. When the view is created, it takes the listener's draft as savedFilter, keeps a
 * deep copy in filterDraft, and converts its attribute list into AttributeItem rows. On submit,
 * the rows are converted back into AttributeValues in a fresh pendingFilter, passed to the
 * listener and reported to HomeActivity. Reset and the title bar's right button reload from the
 * listener's saved filter. The listener must be set before onViewCreated, or nothing is loaded
 * from it.
 */
package app.pagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import base.BaseFragment
import app.binding.FilterBinding
import app.attributes.AttributeItem
import app.attributes.AttributeListener
import app.filter.FilterHost
import app.k9cineblog.android.R
import app.k9cineblog.android.network.models.AttributeValues
import app.k9cineblog.android.network.models.ValueListFilter
import app.k9cineblog.android.network.response.Values
import app.k9cineblog.android.ui.activities.HomeActivity
import app.repository.SplashRepository
import app.titlebar.TitleBarListener
import app.ui.viewmodel.SplashViewModel
import androidx.viewbinding.ViewBindings
import com.appmysite.baselibrary.posts.AMSFilterComposeView
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import java.util.ArrayList
import java.util.HashMap

class FilterFragment :
    BaseFragment<SplashViewModel, FilterBinding, SplashRepository>(),
    TitleBarListener,
    FilterHost,
    AttributeListener {
        /**
         * Host that supplies the saved filter and the draft and receives submitted attributes;
         * while it is null, reloads keep the current savedFilter.
         */
        var listener: FilterHost? = null

        override fun onFilterCleared() {}
        /**
         * Source of the displayed list; its formTags and formCategory flags hide the "post_tag"
         * and "category" attributes in populateFilterList.
         */
        private var savedFilter: ValueListFilter? = ValueListFilter()

        /** Editable copy of the saved filter. */
        private var filterDraft: ValueListFilter? = ValueListFilter()

        /**
         * The !! throws if the draft has been set to null.
         */
        override fun getFilterDraft(): ValueListFilter = filterDraft!!
        /**
         * Replaced with a new instance on every submit, so it holds only the attribute list from
         * the latest submit.
         */
        var pendingFilter: ValueListFilter? = ValueListFilter()

        override fun onReset() {
            reloadFilter()
        }

        /**
         * For each attribute, every child becomes a Values in attributeList, and selected children
         * also go into selectedAttributeList. For example, children A (selected) and B give
         * selected [A] and all [A, B].
         */
        override fun submitAttributes(list: MutableList<AttributeItem>) {
            pendingFilter = ValueListFilter()
            val attributeList = ArrayList<AttributeValues>()
            for (attributeItem in list) {
                val item = AttributeValues()
                item.aId = attributeItem.id
                item.aLabel = attributeItem.label
                val selectedValues = ArrayList<Values>()
                val allValues = ArrayList<Values>()
                val children = attributeItem.children ?: ArrayList()
                for (row in children) {
                    val v = Values()
                    if (row.selected) {
                        v.id = row.id
                        v.name = row.label
                        selectedValues.add(v)
                    }
                    // The same Values object is added to both lists when the row is selected.
                    v.id = row.id
                    v.name = row.label
                    allValues.add(v)
                }
                item.selectedAttributeList = selectedValues
                item.attributeList = allValues
                attributeList.add(item)
            }
            pendingFilter?.attributeList = attributeList
            // The listener is notified before the activity; any exception from the activity call,
            // including a failed cast, is printed and swallowed.
            listener?.onAttributesUpdated(attributeList)

            try {
                (requireActivity() as HomeActivity).onFilterSubmitted(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onClear() {
        }

        override fun onSearchTextChanged(textValue: String) {
        }

        override fun onTitleBarLeftButton(s: AMSTitleBar.LeftButton) {
            setTitleBarButton(s, this)
        }

        override fun onTitleBarRightButton(b: AMSTitleBar.RightButton) {
            reloadFilter()
        }

        /**
         * Reloads the saved filter from the listener, rebuilds the attribute list from it
         * and replaces the draft with a copy of it.
         */
        private fun reloadFilter() {
            listener?.let {
                savedFilter = it.getSavedFilter()
            }
            // Requires savedFilter and its attributeList to be non-null; this !! runs outside
            // populateFilterList's try block, so a null reaches the caller.
            populateFilterList(savedFilter?.attributeList!!)
            // The draft is rebuilt from the reloaded filter, discarding earlier edits to it.
            filterDraft = savedFilter!!.deepCopy()
        }

        override fun onAttributesUpdated(data: ArrayList<AttributeValues>) {
        }

        override fun getSavedFilter(): ValueListFilter {
            return savedFilter!!
        }

        override fun onResume() {
            // The cast to HomeActivity throws if the fragment is hosted by any other activity;
            // onStop has the same requirement.
            super.onResume()
            (requireActivity() as HomeActivity).onChildFragmentResumed()
        }

        override fun onStop() {
            super.onStop()
            (requireActivity() as HomeActivity).onChildFragmentStopped()
        }

        override fun getViewModelClass() = SplashViewModel::class.java

        override fun createRepository(): SplashRepository {
            val apiClient = helper.buildClient()
            return SplashRepository(apiClient, null, null)
        }

        /**
         * Looks up the two child views by hand; id tracks the view checked last, so the exception
         * names the first missing one. For example, if category_items exists but title_bar_filter
         * does not, the message names title_bar_filter. The root must be a RelativeLayout, or the
         * cast throws.
         */
        override fun inflateBinding(
            inflater: LayoutInflater,
            container: ViewGroup?
        ): FilterBinding {
            val view = inflater.inflate(R.layout.fragment_filter, container, false)
            var id = R.id.category_items
            val filterView: AMSFilterComposeView? = ViewBindings.findChildViewById(view, R.id.category_items)
            if (filterView != null) {
                id = R.id.title_bar_filter
                val titleBar: AMSTitleBar? = ViewBindings.findChildViewById(view, R.id.title_bar_filter)
                if (titleBar != null) {
                    return FilterBinding(view as RelativeLayout, filterView, titleBar)
                }
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            getBinding().titleBar.setTitleBarListener(this)
            getBinding().titleBar.setTitleBarStaticHeading("Filter")
            // An empty list is passed, so the title bar shows no right buttons.
            getBinding().titleBar.setRightButton(ArrayList())
            try {
                listener?.let {
                    // The listener's draft, not its saved filter, becomes savedFilter here;
                    // reloadFilter later reads getSavedFilter instead.
                    savedFilter = it.getFilterDraft()
                    filterDraft = savedFilter!!.deepCopy()
                }
                // The filter listener is attached only when savedFilter is non-null, so without it
                // submits and resets from the view are not received.
                if (savedFilter != null) {
                    getBinding().filterView.setFilterListener(this)
                    populateFilterList(savedFilter?.attributeList!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Converts each attribute into an AttributeItem whose children are its values, leaving out
         * hidden tag and category attributes.
         */
        private fun populateFilterList(data: ArrayList<AttributeValues>) {
            try {
                val map = HashMap(data.mapNotNull { it.aId?.let { id -> id to it } }.toMap())

                val attributeList = ArrayList<AttributeItem>()
                for (item in data) {
                    val attributeItem = AttributeItem()
                    attributeItem.id = item.aId
                    attributeItem.label = item.aLabel
                    item.selectedAttributeList.size

                    val children = ArrayList<AttributeItem>()
                    for (v in item.attributeList) {
                        val c = AttributeItem()
                        c.id = v.id
                        c.label = v.name
                        // A child is selected when any selected value shares its id; for values
                        // [1, 2, 3] with selected [2], the children are false, true, false.
                        val filtered = item.selectedAttributeList.filter { it.id == v.id }
                        val selectedValuesCopy = ArrayList(filtered)
                        c.selected = selectedValuesCopy.isNotEmpty()
                        children.add(c)
                    }
                    attributeItem.children = children
                    if (savedFilter != null) {
                        // "post_tag" is skipped only when formTags is true, and "category" only
                        // when formCategory is true.
                        if (!savedFilter!!.formTags || item.aId != "post_tag") {
                            if (!savedFilter!!.formCategory || item.aId != "category") {
                                attributeList.add(attributeItem)
                            }
                        }
                    } else {
                        attributeList.add(attributeItem)
                    }
                }
                // If nothing is left to show, the view keeps its previous items rather than being
                // cleared.
                if (!attributeList.isEmpty()) {
                    getBinding().filterView.filterItems = attributeList.toMutableList()
                    getBinding().filterView.refreshList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
