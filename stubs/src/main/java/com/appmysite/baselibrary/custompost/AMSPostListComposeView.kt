// Stand-in for the outside UI library: the paged list of posts with its header (filter, sort,
// total count), ad slots and loading, empty, error and no-internet states.
package com.appmysite.baselibrary.custompost

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appmysite.baselibrary.word

/** A row of the list: the app's post type implements it. */
interface AMSPostListValue {
    val postId: String?
    val title: String?
    val isBookmarked: Boolean
}

/** What the list reports; [T] is the app's row type. */
interface AMSPostListListener<T : AMSPostListValue> {
    fun openPost(postParams: T)
    fun onPostLongPress(postParams: T)
    fun toggleBookmark(postId: String, callback: (Boolean) -> Unit, status: Boolean)
    fun requireLoginIfNeeded()
    fun showFilterDialog()
    fun openAttributeFilter()
    fun refreshPosts()
    fun refreshOnNetworkChange()
    fun onEmptyResult()
}

class AMSPostListComposeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var listener: AMSPostListListener<AMSPostListValue>? = null
    // The stand-in draws no images; it keeps the image settings it is given.
    private var imageRatio = "1:1"
    private var imageShape = "soft_corner"
    private val bookmarks = HashMap<String, Boolean>()
    private val filterButton = word(context, "Filter") { listener?.openAttributeFilter() }
    private val sortButton = word(context, "Sort") { listener?.showFilterDialog() }
    private val countView = word(context, "")
    private val stateView = word(context, "")
    private val list = RecyclerView(context)
    private val adapter = PostAdapter()
    private var states: CombinedLoadStates? = null

    val topAdView = LinearLayout(context)
    val bottomAdView = LinearLayout(context)
    val emptyStateView = ComposeView(context)
    var totalCountText: String = ""
        set(value) {
            field = value
            countView.text = value
        }
    var isFilterApplied = false
    var isSortApplied = false

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        header.addView(filterButton)
        header.addView(sortButton)
        header.addView(countView)
        addView(topAdView)
        addView(header)
        addView(stateView)
        addView(emptyStateView)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(bottomAdView)
        stateView.visibility = GONE
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.addLoadStateListener { states = it; showLoadState() }
        // A new list whose load states equal the last ones reports no change; its pages still end "Loading…".
        adapter.addOnPagesUpdatedListener { showLoadState() }
    }

    private fun showLoadState() {
        val states = states ?: return
        val refresh = states.refresh
        when {
            refresh is LoadState.Loading -> showState("Loading…", null)
            refresh is LoadState.Error -> showState("Could not load posts. Tap to retry") { listener?.refreshPosts() }
            adapter.itemCount == 0 && states.append.endOfPaginationReached -> {
                showState("No posts found", null)
                listener?.onEmptyResult()
            }
            else -> stateView.visibility = GONE
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun setListener(listener: AMSPostListListener<*>) {
        this.listener = listener as AMSPostListListener<AMSPostListValue>
    }

    fun setImageRatio(ratio: String) {
        imageRatio = ratio
    }

    fun setImageShape(shape: String) {
        imageShape = shape
    }

    fun setupView(isGrid: Boolean, showFilter: Boolean, showSort: Boolean, showTotalCount: Boolean) {
        list.layoutManager = if (isGrid) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        filterButton.visibility = if (showFilter) VISIBLE else GONE
        sortButton.visibility = if (showSort) VISIBLE else GONE
        countView.visibility = if (showTotalCount) VISIBLE else GONE
    }

    fun updateHeader() {
        filterButton.text = if (isFilterApplied) "Filter (applied)" else "Filter"
        sortButton.text = if (isSortApplied) "Sort (applied)" else "Sort"
    }

    fun startLoading(reload: Boolean) {
        if (reload) list.scrollToPosition(0)
        showState("Loading…", null)
    }

    fun showNoInternet() {
        showState("No internet connection. Tap to retry") { listener?.refreshOnNetworkChange() }
    }

    /** Asks the app to load the posts again (it may never have had a list to refresh). */
    fun reloadContent() {
        stateView.visibility = GONE
        listener?.refreshPosts()
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun <T : AMSPostListValue> submitData(data: PagingData<T>) {
        bookmarks.clear()
        adapter.submitData(data as PagingData<AMSPostListValue>)
    }

    suspend fun <T : AMSPostListValue> updateData(data: PagingData<T>) = submitData(data)

    private fun showState(text: String, onClick: (() -> Unit)?) {
        stateView.text = text
        stateView.setOnClickListener(onClick?.let { click -> OnClickListener { click() } })
        stateView.visibility = VISIBLE
    }

    private class RowHolder(row: LinearLayout, val title: TextView, val bookmark: TextView) :
        RecyclerView.ViewHolder(row)

    private inner class PostAdapter : PagingDataAdapter<AMSPostListValue, RowHolder>(Same) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
            val row = LinearLayout(parent.context)
            val title = word(parent.context, "")
            val bookmark = word(parent.context, "")
            row.addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            row.addView(bookmark)
            return RowHolder(row, title, bookmark)
        }

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val item = getItem(position) ?: return
            val postId = item.postId ?: ""
            holder.title.text = item.title ?: postId
            holder.title.setOnClickListener { listener?.openPost(item) }
            holder.title.setOnLongClickListener { listener?.onPostLongPress(item); true }
            holder.bookmark.text = if (bookmarks[postId] ?: item.isBookmarked) "Bookmarked" else "Bookmark"
            holder.bookmark.setOnClickListener {
                // The new state shows at once and is put back if the app reports a failure.
                val status = !(bookmarks[postId] ?: item.isBookmarked)
                bookmarks[postId] = status
                notifyDataSetChanged()
                listener?.requireLoginIfNeeded()
                listener?.toggleBookmark(postId, { ok ->
                    if (!ok) {
                        bookmarks[postId] = !status
                        notifyDataSetChanged()
                    }
                }, status)
            }
        }
    }

    private object Same : DiffUtil.ItemCallback<AMSPostListValue>() {
        override fun areItemsTheSame(oldItem: AMSPostListValue, newItem: AMSPostListValue) =
            oldItem.postId == newItem.postId

        override fun areContentsTheSame(oldItem: AMSPostListValue, newItem: AMSPostListValue) =
            oldItem == newItem
    }
}
