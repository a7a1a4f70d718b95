/*
 * Lists the four ways a mailbox chooser is opened, each with its title string, and derives the
 * other per-mode settings in getters. A new constant falls into each getter's default: AlwaysShow,
 * no share, no root, the mailbox root title and no navigation icon.
 */
package com.zalvono.dsmail.model.data.mailbox

import com.zalvono.dsmail.R

enum class ChooseMailboxMode(val resIdForTitle: Int)
{
    ForManagement(R.string.mailbox_management),
    ForSearch(R.string.choose_mailbox_location),
    ForMove(R.string.action_move),
    /**
     * Uses the same title string as ForSearch.
     */
    ForChoosingParent(R.string.choose_mailbox_location);

    /**
     * ForSearch and ForMove both get AlwaysShow through the else branch.
     */
    val predefinedMailboxRule: PredefinedMailboxRule
        get() = when(this) {
            ForChoosingParent -> PredefinedMailboxRule.ForChoosingParent
            ForManagement -> PredefinedMailboxRule.OnlyWithChildren
            else -> PredefinedMailboxRule.AlwaysShow
        }

    val isToShowShare: Boolean
        get() = when(this) {
            ForSearch, ForMove -> true
            else -> false
        }

    val isToShowRoot: Boolean
        get() = when(this) {
            ForSearch, ForChoosingParent -> true
            else -> false
        }

    val resIdForRoot: Int
        get() = if (this == ForSearch) R.string.all_mailboxes else R.string.mailbox

    val isToShowNavigationIcon: Boolean
        get() = this == ForMove || this == ForManagement
}
