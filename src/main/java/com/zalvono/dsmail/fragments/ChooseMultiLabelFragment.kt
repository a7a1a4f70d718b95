/*
 * A label picker that allows several labels to be chosen. Tapping a label toggles its state in the
 * adapter, and a label created through CreateLabelFragment is chosen straight away after the
 * search input is cleared. On Done, each label's initial state is compared with its final state,
 * and the IDs that became All or None are reported through Callbacks.onSetLabels.
 */
package com.zalvono.dsmail.fragments

import com.zalvono.dsmail.adapters.ChooseLabelAdapter.ItemInfo
import com.zalvono.dsmail.adapters.ChooseLabelAdapter.LabelChosenState

class ChooseMultiLabelFragment : ChooseLabelFragment<ChooseMultiLabelFragment.Callbacks>(), CreateLabelFragment.Callbacks {
    /*==============================================================================================
     ************** Super Methods Implemented in this class ****************
     *=============================================================================================*/
    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    override fun onClickLabel(data: ItemInfo) {
        // The adapter toggles the state by list position, not by label ID.
        chooseLabelAdapter?.toggleState(data.position)
    }

    override fun onCreateLabel(labelId: Int) {
        clearSearchInputAndFocus()
        chooseLabelAdapter?.chooseLabelOnCreate(labelId)
    }

    override fun onClickDone() {
        val toBeAddMailboxIdList = ArrayList<Int>()
        val toBeRemoveMailboxIdList = ArrayList<Int>()

        // If there is no adapter, both maps are empty and the callback receives two empty lists.
        val initialStateMap: Map<Int, LabelChosenState> = chooseLabelAdapter?.initialState ?: HashMap()
        val resultStateMap: Map<Int, LabelChosenState> = chooseLabelAdapter?.chosenState ?: HashMap()

        // The union of keys covers labels that appear in only one map. A missing entry counts as
        // None.
        val checkedSet = HashSet<Int>()
        checkedSet.addAll(initialStateMap.keys)
        checkedSet.addAll(resultStateMap.keys)
        for (labelId in checkedSet) {
            val initialState = initialStateMap[labelId] ?: LabelChosenState.None
            val resultState = resultStateMap[labelId] ?: LabelChosenState.None

            if (initialState == resultState) {
                continue
            }

            // For example, a label that goes from None to All is added, and one that goes from All
            // to None is removed. A change into any other state is not reported.
            when (resultState) {
                LabelChosenState.All -> {
                    toBeAddMailboxIdList.add(labelId)
                }

                LabelChosenState.None -> {
                    toBeRemoveMailboxIdList.add(labelId)
                }

                else -> {}
            }
        }

        // Posted to the handler, so the callback runs later. If no callbacks are set, nothing is
        // sent.
        handler.post { callbacks?.onSetLabels(toBeAddMailboxIdList, toBeRemoveMailboxIdList) }
    }

    override val callbackClass: Class<Callbacks>
        get() {
        return Callbacks::class.java
    }

    /*==============================================================================================
     ************** Inner Interface ****************
     *=============================================================================================*/
    interface Callbacks {
        fun onSetLabels(toBeAddedList: List<Int>, toBeRemovedList: List<Int>)
    }
}
