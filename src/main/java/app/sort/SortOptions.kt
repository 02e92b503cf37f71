package app.sort

/** The choices a SortBottomSheet offers. */
class SortOptions {
    var items: List<SortItem>? = null
}
