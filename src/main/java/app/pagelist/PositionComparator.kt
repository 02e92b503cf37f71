/*
 * Sorts Content objects by ascending getPosition; any argument that is not Content throws
 * ClassCastException.
 */
package app.pagelist

import app.k9cineblog.android.network.response.Content
import java.util.Comparator

class PositionComparator<T> : Comparator<Any> {
    override fun compare(obj1: Any, obj2: Any): Int {
        return compareValues((obj1 as Content).getPosition(),(obj2 as Content).getPosition())
    }
}
