/*
 * Turns a ChooseLabelMode into the fixed flags that the choose-item fragment and adapter read.
 * Each flag is computed once at construction and exposed through the interface getters. Management
 * mode shows create and delete but no check marks. Search and apply allow multi-choosing with a
 * done menu. Only apply shows search, recent labels and the text create item.
 */
package com.zalvono.dsmail.model.data.label

import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ChooseItemAdapter
import com.zalvono.dsmail.fragments.ChooseItemFragment

class ChooseLabelDisplayOptions(
    mode: ChooseLabelMode,
    val filteredOutIdList: List<Int> = emptyList(),
    val topLabelColor: Int = 0,
) : ChooseItemFragment.ChooseItemDisplayOptions, ChooseItemAdapter.ChooseItemDisplayOptions {

    private val showMenuCreate = (mode == ChooseLabelMode.ForManagement)
    private val showMenuDone = (mode.isForMultiChoosing())
    private val showDelete = (mode == ChooseLabelMode.ForManagement)
    private val showCheck = (mode != ChooseLabelMode.ForManagement)
    private val multiChoosing = (mode.isForMultiChoosing())
    private val showRoot = (mode.isToShowRoot())
    private val showSearch = (mode == ChooseLabelMode.ForApply)
    /**
     * This reads the isToShowSearch getter during initialization, which works only because
     * showSearch is declared above it. If this line came first, the getter would still see false.
     */
    private val showTextCreateItem = isToShowSearch
    private val showRecent = (mode == ChooseLabelMode.ForApply)
    override val resIdForTitle = mode.getResIdForTitle()
    override val resIdForSearchHint = R.string.label_filter_create_hint
    private val showNavigationIcon = (mode.isToShowNavigationIcon())

    override val isToShowMenuCreate: Boolean get() = showMenuCreate
    override val isToShowMenuDone: Boolean get() = showMenuDone
    override fun isToShowDelete(): Boolean = showDelete
    override fun isToShowCheck(): Boolean = showCheck
    fun isForMultiChoosing(): Boolean = multiChoosing
    override fun isToShowRoot(): Boolean = showRoot
    override val isToShowSearch: Boolean get() = showSearch
    fun isToShowTextCreateItem(): Boolean = showTextCreateItem
    fun isToShowRecent(): Boolean = showRecent
    override val isToShowNavigationIcon: Boolean get() = showNavigationIcon
}
