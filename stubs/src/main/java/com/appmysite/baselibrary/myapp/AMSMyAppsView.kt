// Stand-in for the outside UI library: the builder's "my apps" screen. A search field (reported
// on the keyboard's search/enter action), words for Clear, List, Grid, Guest, Website and Logout,
// and the paged app list (one list and one grid adapter); a tap on an app picks it.
package com.appmysite.baselibrary.myapp

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appmysite.baselibrary.word

/** An app of the list: the app's item type implements it. */
interface AMSMyAppsValue {
    val appName: String?
}

/** What the screen reports; [T] is the app's item type. */
interface AMSMyAppsListener<T : AMSMyAppsValue> {
    fun onAppSelected(amsItem: T)
    fun onQueryChanged(text: String)
    fun clearSearchText()
    fun setupListView()
    fun setupGridView()
    fun onGuestLogin()
    fun openWebsite()
    fun loadApps()
    fun onEmptyStateShown()
}

class AMSMyAppsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: AMSMyAppsListener<AMSMyAppsValue>? = null
    private val search = EditText(context)
    private val emptyView = word(context, "No apps found")
    private val list = RecyclerView(context)

    val mainListAdapter = AppsAdapter()
    val mainGridAdapter = AppsAdapter()

    init {
        orientation = VERTICAL
        search.hint = "Search apps"
        search.isSingleLine = true
        search.setOnEditorActionListener { _, _, _ ->
            listener?.onQueryChanged(search.text.toString())
            true
        }
        val words = LinearLayout(context)
        words.addView(word(context, "Clear") {
            search.setText("")
            listener?.clearSearchText()
        })
        words.addView(word(context, "List") { show(mainListAdapter); listener?.setupListView() })
        words.addView(word(context, "Grid") { show(mainGridAdapter); listener?.setupGridView() })
        words.addView(word(context, "Guest") { listener?.onGuestLogin() })
        words.addView(word(context, "Website") { listener?.openWebsite() })
        words.addView(word(context, "Logout") { listener?.loadApps() })
        addView(search)
        addView(words)
        addView(emptyView)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        emptyView.visibility = GONE
        show(mainListAdapter)
    }

    @Suppress("UNCHECKED_CAST")
    fun setListener(listener: AMSMyAppsListener<*>) {
        this.listener = listener as AMSMyAppsListener<AMSMyAppsValue>
    }

    private fun show(adapter: AppsAdapter) {
        list.layoutManager = if (adapter === mainGridAdapter) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        list.adapter = adapter
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    inner class AppsAdapter : PagingDataAdapter<AMSMyAppsValue, Holder>(Same) {
        init {
            addLoadStateListener { states ->
                val empty = states.refresh is LoadState.NotLoading && states.append.endOfPaginationReached && itemCount == 0
                if (list.adapter === this) {
                    emptyView.visibility = if (empty) VISIBLE else GONE
                    if (empty) listener?.onEmptyStateShown()
                }
            }
        }

        /** Takes the paging data of the app's item type. */
        @Suppress("UNCHECKED_CAST")
        @JvmName("submitItems")
        suspend fun <T : AMSMyAppsValue> submitData(data: PagingData<T>) =
            super.submitData(data as PagingData<AMSMyAppsValue>)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(word(parent.context, ""))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = getItem(position) ?: return
            holder.text.text = item.appName ?: ""
            holder.text.setOnClickListener { listener?.onAppSelected(item) }
        }
    }

    private object Same : DiffUtil.ItemCallback<AMSMyAppsValue>() {
        override fun areItemsTheSame(oldItem: AMSMyAppsValue, newItem: AMSMyAppsValue) = oldItem == newItem
        override fun areContentsTheSame(oldItem: AMSMyAppsValue, newItem: AMSMyAppsValue) = oldItem == newItem
    }
}
