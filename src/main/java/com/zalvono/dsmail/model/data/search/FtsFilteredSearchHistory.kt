/*
 * Keeps the full search history together with a filtered view of it for display, and strips
 * keywords from that view when full-text search is off. The history is loaded and saved through
 * SearchUtils, and each add, delete or clear is applied to both lists. The filtered list is capped
 * at 20 entries. Two subjects report changes: one fires when the filtered list is rebuilt, and the
 * other fires when the full-text flag changes. PublishSubject does not replay, so subscribers miss
 * the event emitted from init.
 */
package com.zalvono.dsmail.model.data.search

import android.content.Context
import com.zalvono.dsmail.providers.util.SearchUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class FtsFilteredSearchHistory(private val context: Context, isWithFullTextSearch: Boolean) {

    var searchHistory: SearchHistory = SearchHistory()
        private set
    private var searchConditions: MutableList<SearchCondition> = ArrayList()

    private val subjectOnFtsChanged: PublishSubject<Boolean> = PublishSubject.create()
    private val subjectOnConditionsChanged: PublishSubject<Boolean> = PublishSubject.create()

    var isWithFullTextSearch: Boolean = isWithFullTextSearch
        private set

    init {
        // The init block sits after the subjects and the flag, so update() sees them already
        // initialized.
        update()
    }

    val observableOnFtsChanged: Observable<Boolean>
        get() = subjectOnFtsChanged

    val observableOnConditionsChanged: Observable<Boolean>
        get() = subjectOnConditionsChanged

    private fun notifyOnFtsChanged() {
        subjectOnFtsChanged.onNext(true)
    }

    fun loadSearchHistory() {
        searchHistory = SearchUtils.querySearchHistory(context) ?: SearchHistory()
        update()
    }

    fun updateIsWithFts(isWithFTS: Boolean) {
        isWithFullTextSearch = isWithFTS
        // The list is rebuilt and the conditions event emitted before the full-text event, so
        // full-text listeners read the new list.
        update()
        notifyOnFtsChanged()
    }

    private fun update() {
        val conditions = searchHistory.conditions
        if (isWithFullTextSearch) {
            searchConditions = ArrayList(conditions)
        } else {
            // Without full-text search, each condition is cloned with its keyword cleared. Clones
            // left with no criterion are dropped. Clones that became equal are kept only once, at
            // the first, most recent position. For example, two searches that differ only by
            // keyword collapse into one entry.
            searchConditions = ArrayList()
            conditions.asSequence()
                .map {
                    it.clone()
                        .apply { clearKeyword() }
                }.filter { it.isWithAnyCriterion }
                .forEach {
                    if (!searchConditions.contains(it)) {
                        searchConditions.add(it)
                    }
                }
        }
        subjectOnConditionsChanged.onNext(true)
    }

    fun addSearchCondition(searchCondition: SearchCondition) {
        // The history stores a clone rather than the caller's object.
        val clonedSearchCondition = searchCondition.clone()
        searchHistory.addSearchCondition(clonedSearchCondition)
        // A second clone lets the keyword be cleared without changing the entry just stored in the
        // history.
        val clonedSearchConditionAfterFilter = clonedSearchCondition.clone()
        if (!isWithFullTextSearch) {
            clonedSearchConditionAfterFilter.clearKeyword()
        }
        // A condition left empty by filtering, such as a keyword-only search with full-text search
        // off, leaves the filtered list unchanged, but the history still records and saves it.
        if (clonedSearchConditionAfterFilter.isWithAnyCriterion) {
            // Removing before inserting at the front moves an equal entry to the top rather than
            // duplicating it.
            searchConditions.remove(clonedSearchConditionAfterFilter)
            searchConditions.add(0, clonedSearchConditionAfterFilter)
            val size = if (searchConditions.size <= MAX_HISTORY_SIZE) {
                searchConditions.size
            } else {
                MAX_HISTORY_SIZE
            }
            // subList is a view, so it is copied into a new list. For example, with 21 entries the
            // oldest one is dropped.
            searchConditions = ArrayList(searchConditions.subList(0, size))
        }
        SearchUtils.saveSearchHistory(context, searchHistory)
    }

    fun deleteSearchCondition(searchCondition: SearchCondition) {
        searchHistory.deleteSearchCondition(searchCondition)
        // The filtered list is matched by equality with the same argument used for the history.
        searchConditions.remove(searchCondition)
        SearchUtils.saveSearchHistory(context, searchHistory)
    }

    fun clearSearchCondition() {
        searchHistory.clearSearchCondition()
        searchConditions.clear()
        SearchUtils.saveSearchHistory(context, searchHistory)
    }

    fun getConditions(): List<SearchCondition> {
        // Returns the current internal list under a read-only type. update and addSearchCondition
        // replace it with new lists.
        return searchConditions
    }

    val count: Int
        get() = searchConditions.size

    companion object {
        private const val MAX_HISTORY_SIZE = 20
    }
}
