package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.adapters.SpinnerSelectAdapter
import io.reactivex.functions.Consumer

/**
 * Shows the current number of selected threads in the action mode's spinner.
 */
internal class ChoiceChangedHandler(
    private val fragment: BaseThreadListFragment
) : Consumer<SpinnerSelectAdapter> {

    override fun accept(spinnerAdapter: SpinnerSelectAdapter) {
        spinnerAdapter.setSelectCount(fragment.mDataModeHelper.adapter.selectedCount)
        spinnerAdapter.notifyDataSetChanged()
    }
}
