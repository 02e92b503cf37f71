/*
 * Builds the search screen and sends each choice to PostBlogListFragment. The typed text goes as
 * "searchValue", a category row as "categoryId" and a tag row as "tagId", each along with
 * "postTitle" and "fromSearch". Categories and tags are requested with the master token in
 * viewModelScope. They arrive through the categoriesData and tagsSearchData observers, which turn
 * each Success into tappable rows. Failures add no rows.
 */
package app.pagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import api.ApiClientProvider
import app.constants.AppConstants
import app.k9cineblog.android.R
import app.k9cineblog.android.databinding.FragmentSearchBinding
import app.network.ApiResult
import app.repository.SplashRepository
import app.titlebar.TitleBarListener
import app.ui.viewmodel.SplashViewModel
import app.ui.viewmodel.getAllCategoriesTask
import app.ui.viewmodel.getAllTagsSearchTask
import base.BaseFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import kotlinx.coroutines.launch

/**
 * Search screen: a search text, the categories and the tags. Each opens the post list with the
 * matching arguments ("searchValue", "categoryId" or "tagId").
 */
class SearchFragment : BaseFragment<SplashViewModel, FragmentSearchBinding, SplashRepository>(), TitleBarListener {

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSearchBinding.inflate(inflater, container)

    override fun createRepository() = SplashRepository(ApiClientProvider.get(), null, null)

    override fun getViewModelClass() = SplashViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBar.setTitleBarHeading(getString(R.string.search))
        binding.titleBar.setLeftButton(AMSTitleBar.LeftButton.BACK)
        binding.titleBar.setTitleBarListener(this)
        // Fires for any editor action. Blank text (after trim) opens nothing, yet the action is
        // still consumed by returning true.
        binding.searchText.setOnEditorActionListener { textView, _, _ ->
            val text = textView.text.toString().trim()
            if (text.isNotEmpty()) openPosts(text, Bundle().apply { putString("searchValue", text) })
            true
        }
        // Only a Success adds rows, appending one row per category to the current view's list.
        viewModel.categoriesData.observe(viewLifecycleOwner) { result ->
            if (result is ApiResult.Success) result.data.forEach { addRow(binding.categoryList, it.name, "categoryId", it.id) }
        }
        viewModel.tagsSearchData.observe(viewLifecycleOwner) { result ->
            if (result is ApiResult.Success) result.data.forEach { addRow(binding.tagList, it.name, "tagId", it.id) }
        }
        // Both requests run in the view model's scope in the order written; their results come
        // back through the observers above.
        viewModel.viewModelScope.launch {
            viewModel.getAllCategoriesTask(AppConstants.masterToken)
            viewModel.getAllTagsSearchTask(AppConstants.masterToken, HashMap())
        }
    }

    private fun addRow(list: LinearLayout, name: String?, key: String, id: String?) {
        val row = TextView(requireContext())
        row.text = name
        // setPadding takes pixels, so the row height differs with screen density.
        row.setPadding(0, 24, 0, 24)
        row.setOnClickListener {
            // The id goes as a one-element string list, e.g. category id "7" gives categoryId
            // ["7"]; a null id gives [""].
            openPosts(name, Bundle().apply { putStringArrayList(key, arrayListOf(id ?: "")) })
        }
        list.addView(row)
    }

    /**
     * For a text search the title is the search text itself; for a row it is the row's name.
     */
    private fun openPosts(title: String?, args: Bundle) {
        args.putString("postTitle", title)
        args.putBoolean("fromSearch", true)
        val fragment = PostBlogListFragment()
        fragment.arguments = args
        addFragment(fragment)
    }

    override fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton) {
        setTitleBarButton(button, this)
    }
}
