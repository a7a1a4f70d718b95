/*
 * Holds search conditions with the most recent first, capped at 20. Adding an equal condition
 * moves it to the front instead of duplicating it, and conditions hands out a copy.
 */
package com.zalvono.dsmail.model.data.search

class SearchHistory {
    private var conditionList: MutableList<SearchCondition> = ArrayList()

    fun addSearchCondition(searchCondition: SearchCondition) {
        conditionList.remove(searchCondition)
        conditionList.add(0, searchCondition)
        val size = if (conditionList.size <= MAX_HISTORY_SIZE) {
            conditionList.size
        } else {
            MAX_HISTORY_SIZE
        }
        // subList is only a view, so it is copied. For example, 21 entries become 20 and the
        // oldest is dropped.
        conditionList = ArrayList(conditionList.subList(0, size))
    }

    fun deleteSearchCondition(searchCondition: SearchCondition) {
        conditionList.remove(searchCondition)
    }

    fun clearSearchCondition() {
        conditionList.clear()
    }

    val conditions: List<SearchCondition>
        get() = conditionList.toList()

    val count: Int
        get() = conditionList.size

    companion object {
        private const val MAX_HISTORY_SIZE = 20
    }
}
