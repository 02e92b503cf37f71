/*
 * Inflates fragment_search without attaching it and holds its title bar, search text field, and
 * the category and tag containers.
 */
package app.k9cineblog.android.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import app.k9cineblog.android.R
import com.appmysite.baselibrary.titlebar.AMSTitleBar

/** Views of fragment_search. */
class FragmentSearchBinding(
    private val rootView: LinearLayout,
    val titleBar: AMSTitleBar,
    val searchText: EditText,
    val categoryList: LinearLayout,
    val tagList: LinearLayout
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?): FragmentSearchBinding {
            val root = inflater.inflate(R.layout.fragment_search, container, false) as LinearLayout
            // Arguments follow constructor order: title bar, search text, category list, tag list;
            // requireViewById throws IllegalArgumentException for any missing id, and the root
            // must be a LinearLayout for the cast above.
            return FragmentSearchBinding(
                root, ViewCompat.requireViewById(root, R.id.title_bar_search), ViewCompat.requireViewById(root, R.id.search_text),
                ViewCompat.requireViewById(root, R.id.category_list), ViewCompat.requireViewById(root, R.id.tag_list)
            )
        }
    }
}
