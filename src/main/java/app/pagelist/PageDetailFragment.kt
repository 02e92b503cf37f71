/*
 * Shows one post or page as a title and HTML in a WebView. onViewCreated looks the item up in the
 * APIData caches and shows it right away; a null item leaves a blank title and empty content. A
 * post missing from postDetails is then fetched by id in the background and shown when it arrives.
 * Pages are never fetched. The full-view button passes whatever HTML is shown at that moment to
 * PageDetailFragment2.
 */
package app.pagelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import api.ApiClientProvider
import app.k9cineblog.android.databinding.FragmentPageDetailBinding
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.GetAllPagesResponseList
import app.network.ApiResult
import app.repository.SplashRepository
import app.titlebar.TitleBarListener
import app.ui.viewmodel.SplashViewModel
import base.BaseFragment
import base.BaseRepository.Companion.safeApiCall
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import kotlinx.coroutines.launch

/**
 * A post ("postId" with "fromPost", found in APIData.postDetails) or a page ("pageId", found in
 * APIData.pageMap; a post not found there is fetched by id): its title and HTML content, which
 * can also be opened full screen.
 */
class PageDetailFragment : BaseFragment<SplashViewModel, FragmentPageDetailBinding, SplashRepository>(), TitleBarListener {

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentPageDetailBinding.inflate(inflater, container)

    override fun createRepository() = SplashRepository(ApiClientProvider.get(), null, null)

    override fun getViewModelClass() = SplashViewModel::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titleBar.setLeftButton(AMSTitleBar.LeftButton.BACK)
        binding.titleBar.setTitleBarListener(this)
        // Throws if the fragment was created without arguments.
        val args = requireArguments()
        showContent(
            if (args.getBoolean("fromPost")) APIData.instance.postDetails[args.getString("postId")]
            else APIData.instance.pageMap[args.getString("pageId")]
        )
        // Example: postId "42" absent from postDetails first shows a blank screen, then fetchPost
        // asks for include=42 and redraws with the first result.
        val postId = args.getString("postId") ?: ""
        if (args.getBoolean("fromPost") && APIData.instance.postDetails[postId] == null) fetchPost(postId)
    }

    fun showContent(item: GetAllPagesResponseList?) {
        // A null item or null content loads an empty page; a null title gives an empty heading.
        val html = item?.content ?: ""
        binding.titleBar.setTitleBarHeading(item?.title ?: "")
        binding.webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null)
        // The listener is set again on each call, so after fetchPost the full view gets the
        // fetched HTML, not the earlier empty string.
        binding.fullView.setOnClickListener {
            val fragment = PageDetailFragment2()
            fragment.arguments = Bundle().apply { putString("DataUrl", html) }
            addFragment(fragment)
        }
    }

    /** A post the list has not kept is asked of the server by id. */
    private fun fetchPost(id: String) = lifecycleScope.launch {
        // The empty authHeader makes getPosts send no user header. A failure or an empty result
        // leaves the screen as it is.
        val result = safeApiCall { viewModel.repository.getPosts("", mapOf("include" to id)) }
        if (result is ApiResult.Success) result.data.data?.firstOrNull()?.let { showContent(it) }
    }

    override fun onTitleBarLeftButton(button: AMSTitleBar.LeftButton) {
        setTitleBarButton(button, this)
    }
}
