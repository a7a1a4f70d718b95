package com.zalvono.dsmail.fragments

import android.view.View
import android.widget.AdapterView

/**
 * Select-all spinner of the thread list's action mode: the first entry selects every thread, the
 * second clears the selection.
 */
internal class SpinnerItemSelectedListener(
    private val actionMode: BaseThreadListFragment.SelectionActionMode
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            BaseThreadListFragment.SELECT_ALL -> actionMode.selectAll()
            BaseThreadListFragment.DESELECT_ALL -> actionMode.deselectAll()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
