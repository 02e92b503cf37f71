/*
 * Holds the chat layout's root with its container, chat view, no-data image and title bar, all
 * passed in.
 */
package databinding

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import com.appmysite.chatlibrary.AMSChatViewImpl

/** Binding of R.layout.fragment_custom_chat. */
class ChatBinding(
    private val root: FrameLayout,
    val chatContainer: FrameLayout,
    val chatwebview: AMSChatViewImpl,
    val imgNoBlog: ImageView,
    val titleBarChat: AMSTitleBar
) : ViewBinding {
    override fun getRoot(): FrameLayout = root
}
