/*
 * Builds label-picker fragments for the modes set by the companion factories:
 * ChooseLabelMode.ForManagement, ForApply, ForSearch and ForChoosingParent. Each factory packs its
 * mode's inputs into the fragment arguments, and onCreate unpacks them. onCreate turns the mode,
 * filter list and top color into displayOptions, turns per-label counts into chosen states, and
 * passes both to a ChooseLabelAdapter built on the host activity. Adapter events go to label
 * deletion, the create-label dialog or the subclass's onClickLabel. Label changes reach the base
 * class through the label manager's change observable.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.ChooseItemAdapter
import com.zalvono.dsmail.adapters.ChooseLabelAdapter
import com.zalvono.dsmail.adapters.ChooseLabelAdapter.ItemInfo
import com.zalvono.dsmail.adapters.ChooseLabelAdapter.LabelChosenState
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.data.label.ChooseLabelDisplayOptions
import com.zalvono.dsmail.model.data.label.ChooseLabelMode
import com.zalvono.dsmail.model.data.label.LabelNode
import com.zalvono.dsmail.model.data.thread.MessageThreadPreview
import com.zalvono.dsmail.model.runtime.LabelManager
import com.zalvono.dsmail.model.runtime.WaitingRequestStatusHandler
import com.zalvono.dsmail.util.request.LabelRequestHelper
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import io.reactivex.Observable
import javax.inject.Inject

abstract class ChooseLabelFragment<Callbacks: Any> : ChooseItemFragment<Callbacks, ItemInfo>() {

    companion object {
        private const val FRAGMENT_ARGUMENT_KEY_MODE = "mode"
        private const val FRAGMENT_ARGUMENT_KEY__FILTER_OUT_ID_LIST = "filter_out_id_list"
        private const val FRAGMENT_ARGUMENT_KEY__SELECTED_ID = "selected_id"
        private const val FRAGMENT_ARGUMENT_KEY__TOP_LABEL_COLOR = "top_label_color"

        private const val FRAGMENT_ARGUMENT_KEY_LABEL_COUNT_MAP = "label_count_map"
        private const val FRAGMENT_ARGUMENT_KEY_CHOSEN_ITEM_COUNT = "chosen_item_count"

        const val FRAGMENT_TAG_FOR_CREATING_LABEL = "create_label"
        const val FRAGMENT_TAG_FOR_EDITING_LABEL = "edit_label"

        fun newInstanceForManagement(): ChooseSingleLabelFragment {
            return ChooseSingleLabelFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable(FRAGMENT_ARGUMENT_KEY_MODE, ChooseLabelMode.ForManagement)
                arguments = bundle
            }
        }

        /**
         * Makes one id list per thread, so the counts later show how many of the given threads
         * carry each label.
         */
        fun newInstanceForApply(
            threadList: List<MessageThreadPreview>,
            callbacks: ChooseMultiLabelFragment.Callbacks,
        ): ChooseMultiLabelFragment {
            val labelIdListList = threadList.map { threadPreview ->
                threadPreview.labelList.map { it.id }
            }
            return newInstanceForMultiChoose(ChooseLabelMode.ForApply, labelIdListList, callbacks)
        }

        fun newInstanceForSearch(labelList: List<Int>): ChooseMultiLabelFragment {
            // The whole list counts as a single chosen item, so chosenItemCount is 1. Each label
            // listed once gets a count of 1 and ends up All.
            return newInstanceForMultiChoose(ChooseLabelMode.ForSearch, listOf(labelList),null)
        }

        private fun newInstanceForMultiChoose(
            mode: ChooseLabelMode,
            labelIdListList: List<List<Int>>,
            callbacks: ChooseMultiLabelFragment.Callbacks?,
        ): ChooseMultiLabelFragment {
            // The count map is stored with putSerializable, which works because HashMap is
            // Serializable.
            val labelCountMap = computeLabelCount(labelIdListList)
            val chosenItemCount = labelIdListList.size
            val fragmentArgument = Bundle()
            fragmentArgument.putSerializable(FRAGMENT_ARGUMENT_KEY_MODE, mode)
            fragmentArgument.putSerializable(FRAGMENT_ARGUMENT_KEY_LABEL_COUNT_MAP, labelCountMap)
            fragmentArgument.putInt(FRAGMENT_ARGUMENT_KEY_CHOSEN_ITEM_COUNT, chosenItemCount)
            return ChooseMultiLabelFragment().apply {
                arguments = fragmentArgument
                // The callbacks are kept in a field on the fragment, not in the argument bundle.
                shortcutCallbacks = callbacks
            }
        }

        /**
         * Counts how many inner lists mention each id. For example, [[1, 2], [2]] gives {1: 1, 2:
         * 2}. An id repeated inside one list is counted twice.
         */
        private fun computeLabelCount(labelIdListList: List<List<Int>>): HashMap<Int, Int> {
            val labelCountMap = HashMap<Int, Int>()
            for (labelIdList in labelIdListList) {
                for (labelId in labelIdList) {
                    val oldCount = if (labelCountMap.containsKey(labelId)) labelCountMap[labelId]!! else 0
                    labelCountMap[labelId] = oldCount + 1
                }
            }
            return labelCountMap
        }

        fun newInstanceForChoosingParent(
            selectedId: Int,
            filteredOutIdList: List<Int>,
            topLabelColor: Int
        ): ChooseSingleLabelFragment {
            val fragment = ChooseSingleLabelFragment()
            val fragmentArgument = Bundle()
            fragmentArgument.putSerializable(FRAGMENT_ARGUMENT_KEY_MODE, ChooseLabelMode.ForChoosingParent)
            // The list is copied into an ArrayList because putSerializable needs a Serializable
            // type, and the List interface is not one.
            fragmentArgument.putSerializable(FRAGMENT_ARGUMENT_KEY__FILTER_OUT_ID_LIST, ArrayList(filteredOutIdList))
            fragmentArgument.putInt(FRAGMENT_ARGUMENT_KEY__SELECTED_ID, selectedId)
            fragmentArgument.putInt(FRAGMENT_ARGUMENT_KEY__TOP_LABEL_COLOR, topLabelColor)
            fragment.arguments = fragmentArgument
            return fragment
        }
    }

    @Inject
    lateinit var labelManager: LabelManager

    /**
     * This default stays in place when the mode argument is missing or is not a ChooseLabelMode.
     */
    private var mode: ChooseLabelMode = ChooseLabelMode.ForManagement
    /**
     * This first value only carries the default mode. onCreate replaces it once the arguments have
     * been read.
     */
    override var displayOptions: ChooseLabelDisplayOptions = ChooseLabelDisplayOptions(mode)
    protected var chooseLabelAdapter: ChooseLabelAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val argument = arguments ?: Bundle()
        // The chosen states come from the count and selected-id keys alone, whatever the mode.
        val itemChosenStateMap = computeChosenState(argument)

        if (argument.containsKey(FRAGMENT_ARGUMENT_KEY_MODE)) {
            val modeArgument = argument.getSerializable(FRAGMENT_ARGUMENT_KEY_MODE)
            if (modeArgument is ChooseLabelMode) {
                mode = modeArgument
            }
        }
        val filterOutIdList = if (argument.containsKey(FRAGMENT_ARGUMENT_KEY__FILTER_OUT_ID_LIST)) {
            (argument.getSerializable(FRAGMENT_ARGUMENT_KEY__FILTER_OUT_ID_LIST) as? ArrayList<*>)?.filterIsInstance<Int>()
                ?: listOf()
        } else listOf()
        // Bundle.getInt returns 0 when the key is absent, which happens for every mode except
        // choosing a parent.
        val topLabelColor = argument.getInt(FRAGMENT_ARGUMENT_KEY__TOP_LABEL_COLOR)

        displayOptions = ChooseLabelDisplayOptions(
            mode,
            filterOutIdList,
            topLabelColor
        )

        // Of the modes, only management asks for a label fetch when the fragment is created.
        if (ChooseLabelMode.ForManagement == mode) {
            triggerRefresh()
        }

        // The adapter is built only while an activity is attached. Otherwise it stays null, and
        // the adapter property returns null.
        activity?.let {
            chooseLabelAdapter = ChooseLabelAdapter(it, labelManager, displayOptions, itemChosenStateMap)
        }
    }

    private fun computeChosenState(argument: Bundle): Map<Int, LabelChosenState> {
        // This is 0 when the key is absent, as it is for the management and choosing-parent
        // factories.
        val chosenItemCount = argument.getInt(FRAGMENT_ARGUMENT_KEY_CHOSEN_ITEM_COUNT)
        val labelCountMap = if (argument.containsKey(FRAGMENT_ARGUMENT_KEY_LABEL_COUNT_MAP))
            argument.getSerializable(FRAGMENT_ARGUMENT_KEY_LABEL_COUNT_MAP) as? HashMap<Int, Int>
            ?: HashMap<Int, Int>()
        else HashMap<Int, Int>()

        val resultMap = HashMap<Int, LabelChosenState>()
        // Compares each label's count with the number of chosen items. With 2 threads, a count of
        // 2 gives All and a count of 1 gives Partial. Labels that are not in the map get no entry
        // at all.
        labelCountMap.forEach {
            resultMap[it.key] =
                if (it.value == chosenItemCount) LabelChosenState.All
                else if (it.value > 0) LabelChosenState.Partial
                else LabelChosenState.None
        }

        // Forces the selected id to All, which overrides any count-based state for that id.
        if (argument.containsKey(FRAGMENT_ARGUMENT_KEY__SELECTED_ID)) {
            val selectedId = argument.getInt(FRAGMENT_ARGUMENT_KEY__SELECTED_ID)
            resultMap[selectedId] = LabelChosenState.All
        }

        return resultMap
    }

    /**
     * Each read of this property builds a new listener object, which forwards adapter events to
     * this fragment.
     */
    override val adapterEventListener: ChooseLabelAdapter.EventListener
        get() =
        object : ChooseLabelAdapter.EventListener {
            override fun onItemClick(data: ItemInfo) = onClickLabel(data)
            override fun onItemActionDeleteClick(data: ItemInfo) = onDeleteLabel(data.labelNode)
            override fun onCreateClick(itemName: String) = onCreateItem(itemName)
        }

    override fun triggerRefresh(workStatusHandler: WorkStatusHandler<Unit>) {
        LabelRequestHelper.requestToFetchLabel(workStatusHandler)
    }

    /**
     * Sends a delete request for this one label id. WaitingRequestStatusHandler receives the
     * current activity, which may be null.
     */
    private fun onDeleteLabel(labelNode: LabelNode) {
        LabelRequestHelper.requestToDeleteLabel(
            listOf(labelNode.id),
            WaitingRequestStatusHandler(activity)
        )
    }

    /**
     * Opens the editor for the label inside childFragmentManager, tagged
     * FRAGMENT_TAG_FOR_EDITING_LABEL.
     */
    protected fun onEditLabel(labelNode: LabelNode) {
        val fragment = CreateLabelFragment.newInstanceForEditing(labelNode)
        fragment.showWithCheck(
            childFragmentManager,
            FRAGMENT_TAG_FOR_EDITING_LABEL
        )
    }

    /**
     * Subclasses decide what a click on a label row does.
     */
    protected abstract fun onClickLabel(data: ItemInfo)

    override val adapter: ChooseItemAdapter<ItemInfo>?
        get() = chooseLabelAdapter

    /**
     * Opens the create-label dialog, already filled with the name the user typed in the create
     * row.
     */
    override fun onCreateItem(itemName: String) {
        val fragment = CreateLabelFragment.newInstanceForCreate(itemName)
        fragment.showWithCheck(
            childFragmentManager,
            FRAGMENT_TAG_FOR_CREATING_LABEL
        )
    }

    /**
     * Forwards labelManager's change stream, so the base class can react when labels are added,
     * edited or deleted.
     */
    override val observableOnItemChange: Observable<Boolean>
        get() =
        labelManager.observableOnLabelChange

    /**
     * These four properties give the icon and text for the create row and for the empty-list
     * state.
     */
    override val createItemIcon
        get() = R.drawable.bt_create_tag

    override val createItemResId
        get() = R.string.create_label

    override val emptyIcon
        get() = R.drawable.img_empty_label

    override val noItemResId
        get() = R.string.no_label
}
