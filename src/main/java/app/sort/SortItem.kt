package app.sort

/** One sort choice; id is the index the host maps to its sort order. */
class SortItem(val name: String, val id: Int, var isSelected: Boolean)
