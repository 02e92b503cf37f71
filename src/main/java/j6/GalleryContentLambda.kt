/*
 * Draws a horizontal row of thumbnails for the GalleryActivity's images, each clipped to one
 * shared shape and outlined when it is the selected one. Clicking a thumbnail moves the activity's
 * pager to that index and records it as selectedIndex, so the pager and the row point at the same
 * image. The row's item builder also launches a scroll to selectedIndex.
 */
package j6

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.k9cineblog.android.R
import app.k9cineblog.android.ui.activities.GalleryActivity
import app.util.AppLog
import coil.compose.rememberAsyncImagePainter
import app.language.ShapeParser
import kotlinx.coroutines.launch

class GalleryContentLambda(private val activity: GalleryActivity) {

    @Composable
    operator fun invoke() {
        // Default from RoundedCornerShape(10); an empty shapeSpec keeps it, and any other value replaces
        // it.
        var thumbnailShape: Shape = RoundedCornerShape(10)

        // The same parsed shape is used for every thumbnail's clip and border.
        if (activity.shapeSpec.isNotEmpty()) thumbnailShape = ShapeParser.parse(activity.shapeSpec, 1.0f)

        val lazyListState = rememberLazyListState()

        val scope = rememberCoroutineScope()

        LazyRow(state = lazyListState) {
            // One item per image; the index `it` is used both for images and for the pager page.
            items(activity.images.size) {
                // Clip before clickable keeps the click ripple inside the shape; the border is
                // 1.dp only for the selected index and 0.dp otherwise, so one thumbnail at most
                // shows the dark gray outline.
                val boxModifier = Modifier.padding(4.dp).clip(thumbnailShape)
                    .clickable {
                        AppLog.log("Clicked")

                        // Sets the pager page and the stored index together so the large view and
                        // the outlined thumbnail match.
                        activity.pager.setCurrentItem(it)
                        activity.selectedIndex = it
                    }
                    .border(
                        (if (activity.selectedIndex == it) 1f else 0f).dp,
                        Color.DarkGray,
                        thumbnailShape
                    )

                // Box layout node holding the thumbnail
                Box(boxModifier) {
                    // Coil loads images[it] asynchronously; the placeholder drawable shows while
                    // loading and again if loading fails.
                    Image(
                        rememberAsyncImagePainter(
                            activity.images[it],
                            painterResource(R.drawable.img_placeholder),
                            painterResource(R.drawable.img_placeholder)
                        ), "", Modifier.size(80.dp).clip(thumbnailShape), contentScale = ContentScale.Crop
                    )
                }
            }

            // Scroll the row to the selected image
            scope.launch {
                // Runs in the remembered scope, so the animation is cancelled when this composable
                // leaves composition.
                lazyListState.animateScrollToItem(activity.selectedIndex)
            }
        }
    }
}
