/*
 * The situations a label picker opens in. Each mode carries its title string, only
 * ForChoosingParent shows the root entry, and every other mode shows the navigation icon.
 */
package com.zalvono.dsmail.model.data.label

import com.zalvono.dsmail.R

enum class ChooseLabelMode(
    private val resIdForTitle: Int
) {
    ForManagement(R.string.label),
    ForSearch(R.string.label),
    ForApply(R.string.label),
    ForChoosingParent(R.string.choose_label_location),
    ;

    fun getResIdForTitle(): Int = resIdForTitle
    fun isForMultiChoosing(): Boolean = this == ForSearch || this == ForApply
    fun isToShowRoot(): Boolean = this == ForChoosingParent
    fun isToShowNavigationIcon(): Boolean = isForMultiChoosing() || this == ForManagement
}
