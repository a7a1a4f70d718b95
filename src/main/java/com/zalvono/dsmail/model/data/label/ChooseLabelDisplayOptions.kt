package com.zalvono.dsmail.model.data.label

import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ChooseItemAdapter
import com.zalvono.dsmail.fragments.ChooseItemFragment

/**
 * Every flag is fixed from mode at construction and never changes. filteredOutIdList defaults to
 * empty and topLabelColor to 0.
 */
class ChooseLabelDisplayOptions(
    mode: ChooseLabelMode,
    private val filteredOutIdList: List<Int> = emptyList(),
    private val topLabelColor: Int = 0,
) : ChooseItemFragment.ChooseItemDisplayOptions, ChooseItemAdapter.ChooseItemDisplayOptions {

    private val showMenuCreate = (mode == ChooseLabelMode.ForManagement)
    private val showMenuDone = (mode.isForMultiChoosing())
    private val showDelete = (mode == ChooseLabelMode.ForManagement)
    /**
     * Every mode except ForManagement shows check marks. ForManagement shows create and delete
     * instead.
     */
    private val showCheck = (mode != ChooseLabelMode.ForManagement)
    private val multiChoosing = (mode.isForMultiChoosing())
    private val showRoot = (mode.isToShowRoot())
    private val showSearch = (mode == ChooseLabelMode.ForApply)
    /**
     * Reads showSearch through isToShowSearch(), so it must stay declared after showSearch.
     * Initializers run in order, and moved earlier it would read false. It is true only in
     * ForApply.
     */
    private val showTextCreateItem = isToShowSearch()
    private val showRecent = (mode == ChooseLabelMode.ForApply)
    private val resIdForTitle = mode.getResIdForTitle()
    /**
     * The same hint for every mode.
     */
    private val resIdForSearchHint = R.string.label_filter_create_hint
    private val showNavigationIcon = (mode.isToShowNavigationIcon())

    override fun isToShowMenuCreate(): Boolean = showMenuCreate
    override fun isToShowMenuDone(): Boolean = showMenuDone
    override fun isToShowDelete(): Boolean = showDelete
    override fun isToShowCheck(): Boolean = showCheck
    fun isForMultiChoosing(): Boolean = multiChoosing
    override fun isToShowRoot(): Boolean = showRoot
    override fun isToShowSearch(): Boolean = showSearch
    fun isToShowTextCreateItem(): Boolean = showTextCreateItem
    fun isToShowRecent(): Boolean = showRecent
    override fun getResIdForTitle(): Int = resIdForTitle
    override fun getResIdForSearchHint(): Int = resIdForSearchHint
    override fun isToShowNavigationIcon(): Boolean = showNavigationIcon
    fun getFilteredOutIdList(): List<Int> = filteredOutIdList
    fun getTopLabelColor(): Int = topLabelColor
}
