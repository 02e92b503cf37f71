/*
 * Receives the name and id of the SortItem picked in a SortBottomSheet.
 */
package app.sort

interface SortListener {
    fun onSortSelected(sortName: String, sortIndex: Int)
}
