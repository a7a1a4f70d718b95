/*
 * Turns a ChooseMailboxMode into the display flags and resource ids that the choose-item fragment
 * and adapter read. All of them are computed once at construction, and only selectedId can change
 * afterwards.
 */
package com.zalvono.dsmail.model.data.mailbox

import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ChooseItemAdapter
import com.zalvono.dsmail.fragments.ChooseItemFragment

class ChooseMailboxDisplayOptions(
    mode: ChooseMailboxMode,
    val filteredOutIdList: List<Int> = listOf(),
    val disabledIds: Set<Int> = setOf(),
    var selectedId: Int = 0) : ChooseItemFragment.ChooseItemDisplayOptions, ChooseItemAdapter.ChooseItemDisplayOptions
{
    // The done action is off in every mode.
    override val isToShowMenuDone: Boolean = false
    // ForManagement turns on create, edit, delete and the navigation icon; ForMove turns on
    // search, recent, read-only disabling, share and the navigation icon; ForSearch turns on star,
    // share and the root row.
    override val isToShowMenuCreate: Boolean = mode == ChooseMailboxMode.ForManagement
    val isToShowEdit: Boolean = mode == ChooseMailboxMode.ForManagement
    private val showDelete: Boolean = mode == ChooseMailboxMode.ForManagement
    override fun isToShowDelete(): Boolean = showDelete
    val isToShowStar: Boolean = mode == ChooseMailboxMode.ForSearch
    val isToDisableReadOnly: Boolean = mode == ChooseMailboxMode.ForMove
    private val showCheck: Boolean = mode == ChooseMailboxMode.ForChoosingParent
    override fun isToShowCheck(): Boolean = showCheck
    private val showRoot: Boolean = mode.isToShowRoot
    override fun isToShowRoot(): Boolean = showRoot
    override val isToShowSearch: Boolean = mode == ChooseMailboxMode.ForMove
    val isToShowRecent: Boolean = mode == ChooseMailboxMode.ForMove
    val isToShowShare: Boolean = mode.isToShowShare
    val predefinedMailboxRule: PredefinedMailboxRule = mode.predefinedMailboxRule

    // The root title comes from the mode: all_mailboxes for ForSearch and mailbox otherwise.
    val resIdForRoot: Int = mode.resIdForRoot
    override val resIdForTitle: Int = mode.resIdForTitle
    override val resIdForSearchHint: Int = R.string.mailbox_search_hint
    override val isToShowNavigationIcon: Boolean = mode.isToShowNavigationIcon
}
