/*
 * Shows a dialog where the user assigns actions to three swipe slots: the first left slot and the
 * first and second right slots. onCreate loads the slots from SwipePreferenceUtils, or from the
 * saved state after recreation. onCreateView and onViewCreated wire ViewBindings so that a tap on
 * a slot opens a single-choice alert. The chosen action goes to onChooseAction, which rewrites
 * both lists so that no action sits in two slots, then rebinds the views. onDismiss writes the
 * three slots back to preferences, and onDestroyView drops the binding.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentManageSwipeActionBinding
import com.zalvono.dsmail.databinding.ItemSwipeOptionSummaryBinding
import com.zalvono.dsmail.model.preference.SwipePreferenceUtils
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.widget.swipe.SwipeActionInfo
import com.zalvono.dsmail.widget.swipe.ThreadSwipeActionCategory
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min

class ManageSwipeActionFragment : BaseDialogFragment() {
    /**
     * Holds the first left slot at index 0; it is set in onCreate and replaced by onChooseAction.
     */
    private lateinit var mLeftSwipeActionList: List<ThreadSwipeActionCategory>
    /**
     * Holds the right slots at indexes 0 and 1, so it must keep at least two entries for the
     * getters below.
     */
    private lateinit var mRightSwipeActionList: List<ThreadSwipeActionCategory>
    /**
     * Is null before onCreateView and after onDestroyView, so each use goes through a safe call.
     */
    private var mViewBindings: ViewBindings? = null

    /**
     * Is read in onCreate, so injection through setupFragmentComponent must happen before then.
     */
    @Inject lateinit var mContext: Context

    /**
     * Builds the titles in the same order as threadSwipeActionOptions, so an index chosen in the
     * alert maps straight back to an option. Because it calls requireContext, it can only be read
     * while the fragment is attached.
     */
    private val threadSwipeActionOptionTitles by lazy {
        ThreadSwipeActionCategory.threadSwipeActionOptions
            .map { requireContext().getString(it.titleResId) }
            .toTypedArray()
    }

    private val swipeActionLeftFirst get() = mLeftSwipeActionList[0]
    private val swipeActionRightFirst get() = mRightSwipeActionList[0]
    private val swipeActionRightSecond get() = mRightSwipeActionList[1]

    override fun setupFragmentComponent() {
        fragmentComponent.inject(this)
    }

    /**
     * Override onCreate, call dialogStyle for large screen size devices
     *
     * @param savedInstanceState saved instance
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)
        // On a fresh start, the slots come from preferences. After recreation, they come from the
        // three values written in onSaveInstanceState, so that edits not yet saved are kept.
        if (null == savedInstanceState) {
            mLeftSwipeActionList = SwipePreferenceUtils.loadLeftActionList(mContext)
            mRightSwipeActionList = SwipePreferenceUtils.loadRightActionList(mContext)
        } else {
            val leftFirstAction = savedInstanceState.get(KEY_LEFT_FIRST) as ThreadSwipeActionCategory
            val rightFirstAction = savedInstanceState.get(KEY_RIGHT_FIRST) as ThreadSwipeActionCategory
            val rightSecondAction = savedInstanceState.get(KEY_RIGHT_SECOND) as ThreadSwipeActionCategory
            mLeftSwipeActionList = listOf(leftFirstAction)
            mRightSwipeActionList = listOf(rightFirstAction, rightSecondAction)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewBinding = FragmentManageSwipeActionBinding.inflate(inflater, container, false)
        setupViewBindings(viewBinding)
        return viewBinding.root
    }

    private fun setupViewBindings(viewBinding: FragmentManageSwipeActionBinding) {
        mViewBindings = ViewBindings(viewBinding, object : ViewBindings.Callbacks {
            override fun onClickLeftFirst() {
                onClickAction(FRAGMENT_TAG_FOR_CHOOSE_SWIPE_ACTION_LEFT_FIRST, swipeActionLeftFirst)
            }

            override fun onClickRightFirst() {
                onClickAction(FRAGMENT_TAG_FOR_CHOOSE_SWIPE_ACTION_RIGHT_FIRST, swipeActionRightFirst)
            }

            override fun onClickRightSecond() {
                onClickAction(FRAGMENT_TAG_FOR_CHOOSE_SWIPE_ACTION_RIGHT_SECOND, swipeActionRightSecond)
            }

            override fun dismissFragment() {
                dismiss()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewBindings?.bindView(mContext)
        bindAllAction()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // putSerializable takes a Serializable, so ThreadSwipeActionCategory values must be
        // serializable for these puts and the casts in onCreate to match.
        outState.putSerializable(KEY_LEFT_FIRST, swipeActionLeftFirst)
        outState.putSerializable(KEY_RIGHT_FIRST, swipeActionRightFirst)
        outState.putSerializable(KEY_RIGHT_SECOND, swipeActionRightSecond)
        super.onSaveInstanceState(outState)
    }

    private fun bindAllAction() {
        mViewBindings?.bindAllAction(mContext, mLeftSwipeActionList, mRightSwipeActionList)
    }

    private fun onClickAction(tag: String, actionCategory: ThreadSwipeActionCategory) {
        // Returns -1 when the current action is not among the options, and then the alert shows no
        // item as checked.
        val index = ThreadSwipeActionCategory.threadSwipeActionOptions.indexOf(actionCategory)
        AlertUtil.provideBuilder(mContext)
            .setTitle(R.string.choose_action)
            .setSingleChoiceItems(
                threadSwipeActionOptionTitles,
                index
            ) { dialogInterface, chosenIndex ->
                onChooseAction(
                    tag,
                    ThreadSwipeActionCategory.threadSwipeActionOptions[chosenIndex]
                )
                // Closes the alert once a choice is made, leaving this fragment's dialog open.
                // Cancel closes the alert with no change.
                dialogInterface.dismiss()
            }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }

    /**
     * Replaces the action in the tapped slot while keeping every action in at most one slot. Left
     * and right are joined into one list of three, where 0 is the left slot, 1 is the first right
     * slot and 2 is the second right slot.
     */
    private fun onChooseAction(tag: String, actionCategory: ThreadSwipeActionCategory) {
        val allActions = mutableListOf<ThreadSwipeActionCategory>()
        allActions.addAll(mLeftSwipeActionList)
        allActions.addAll(mRightSwipeActionList)

        val fullIndexTarget: Int = when (tag) {
            FRAGMENT_TAG_FOR_CHOOSE_SWIPE_ACTION_RIGHT_FIRST -> 1
            FRAGMENT_TAG_FOR_CHOOSE_SWIPE_ACTION_RIGHT_SECOND -> 2
            else -> 0
        }
        val fullIndexChoose = allActions.indexOf(actionCategory)
        // If the chosen action is in no slot, it simply overwrites the target slot.
        if (fullIndexChoose < 0) {
            allActions.removeAt(fullIndexTarget)
            allActions.add(fullIndexTarget, actionCategory)
        } else if (fullIndexChoose != fullIndexTarget) {
            val small = min(fullIndexChoose, fullIndexTarget)
            val big = max(fullIndexChoose, fullIndexTarget)
            val actionSmall = allActions[small]
            val actionBig = allActions[big]

            // These subList calls are views over allActions, so they are copied into allActionsNew
            // before allActions is cleared. Reading them after clear would fail.
            val beforeSmall = allActions.subList(0, small)
            val betweenSmallAndBig = allActions.subList(small + 1, big)
            // Assumes that allActions holds exactly ALL_SWIPE_ACTION_SIZE entries.
            val afterFar = allActions.subList(big + 1, ALL_SWIPE_ACTION_SIZE)
            val allActionsNew = mutableListOf<ThreadSwipeActionCategory>()
            allActionsNew.addAll(beforeSmall)
            allActionsNew.add(actionBig)
            allActionsNew.addAll(betweenSmallAndBig)
            allActionsNew.add(actionSmall)
            allActionsNew.addAll(afterFar)

            allActions.clear()
            allActions.addAll(allActionsNew)
        }
        // Both fields become views over the local allActions list, split back into one left slot
        // and two right slots.
        mLeftSwipeActionList = allActions.subList(0, 1)
        mRightSwipeActionList = allActions.subList(1, ALL_SWIPE_ACTION_SIZE)
        bindAllAction()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Saves the current slots on every dismiss: after a back press, after the toolbar's back
        // icon, and whenever nothing changed.
        SwipePreferenceUtils.saveActions(mContext, swipeActionLeftFirst, swipeActionRightFirst, swipeActionRightSecond)
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        // Nulls the binding inside ViewBindings, so its view getters throw IllegalStateException
        // if they are used after this point.
        mViewBindings?.release()
        mViewBindings = null
        super.onDestroyView()
    }

    /**
     * Owns the inflated binding and sends user taps to the fragment through Callbacks. It keeps no
     * swipe state of its own.
     */
    class ViewBindings(private var _viewBinding: FragmentManageSwipeActionBinding?, private val callbacks: Callbacks) {

        /**
         * Throws once release has cleared the binding.
         */
        private val viewBinding get() = _viewBinding ?: throw IllegalStateException("Required value was null.")
        private val toolbarBinding get() = viewBinding.toolbar
        private val leftFirstButtonBinding get() = viewBinding.leftFirstButton
        private val rightFirstButtonBinding get() = viewBinding.rightFirstButton
        private val rightSecondButtonBinding get() = viewBinding.rightSecondButton
        private val leftFirstSummaryBinding get() = viewBinding.leftFirstSummary
        private val rightFirstSummaryBinding get() = viewBinding.rightFirstSummary
        private val rightSecondSummaryBinding get() = viewBinding.rightSecondSummary
        /**
         * Each summary row gets its binding through a lambda, so it always reads the current
         * binding instead of keeping its own reference.
         */
        private val actionLeftFirst = SwipeActionViewBinding(R.string.right_swipe) { leftFirstSummaryBinding }
        private val actionRightFirst = SwipeActionViewBinding(R.string.left_swipe) { rightFirstSummaryBinding }
        private val actionRightSecond = SwipeActionViewBinding(R.string.left_swipe) { rightSecondSummaryBinding }

        fun bindView(context: Context) {
            setupToolbar(context)
            // The summary row and the button of each slot both trigger the same callback.
            leftFirstSummaryBinding.root.setOnClickListener { callbacks.onClickLeftFirst() }
            rightFirstSummaryBinding.root.setOnClickListener { callbacks.onClickRightFirst() }
            rightSecondSummaryBinding.root.setOnClickListener { callbacks.onClickRightSecond() }
            leftFirstButtonBinding.setOnClickListener { callbacks.onClickLeftFirst() }
            rightFirstButtonBinding.setOnClickListener { callbacks.onClickRightFirst() }
            rightSecondButtonBinding.setOnClickListener { callbacks.onClickRightSecond() }
        }

        private fun setupToolbar(context: Context) {
            val resources = context.resources
            // Large screens show no navigation icon. Other screens get a back icon that closes the
            // dialog.
            if (ViewUtilities.isLargeScreen(resources)) {
                toolbarBinding.navigationIcon = null
            } else {
                toolbarBinding.setNavigationIcon(R.drawable.bt_back)
                toolbarBinding.setNavigationOnClickListener { callbacks.dismissFragment() }
            }
        }

        /**
         * Requires at least one left action and two right actions. The buttons are drawn from
         * SwipeActionInfo, while the summary rows are drawn from the categories directly.
         */
        fun bindAllAction(
            context: Context,
            leftActionList: List<ThreadSwipeActionCategory>,
            rightActionList: List<ThreadSwipeActionCategory>
        ) {
            val leftSwipeActionList = convertActionList(leftActionList)
            val rightSwipeActionList = convertActionList(rightActionList)
            bindMaterialButton(context, leftFirstButtonBinding, leftSwipeActionList[0])
            bindMaterialButton(context, rightFirstButtonBinding, rightSwipeActionList[0])
            bindMaterialButton(context, rightSecondButtonBinding, rightSwipeActionList[1])
            actionLeftFirst.bindAction(context, leftActionList[0])
            actionRightFirst.bindAction(context, rightActionList[0])
            actionRightSecond.bindAction(context, rightActionList[1])
        }

        private fun bindMaterialButton(context: Context, button: MaterialButton, swipeActionInfo: SwipeActionInfo) {
            button.setBackgroundTintList(context.getColorStateList(swipeActionInfo.resIdBackground))
            button.setIcon(ContextCompat.getDrawable(context, swipeActionInfo.resIdButtonIcon))
            button.setIconTint(context.getColorStateList(swipeActionInfo.extraIconTint))
            // Limits the button title to three lines.
            button.setMaxLines(3)
            button.setText(swipeActionInfo.resIdTitle)
        }

        fun release() {
            _viewBinding = null
        }

        interface Callbacks {
            fun onClickLeftFirst()
            fun onClickRightFirst()
            fun onClickRightSecond()
            fun dismissFragment()
        }

        companion object {
            /**
             * Converts each category in order, so the indexes of the result match the indexes of
             * the input.
             */
            private fun convertActionList(actionCategories: List<ThreadSwipeActionCategory>): List<SwipeActionInfo> {
                val list = mutableListOf<SwipeActionInfo>()
                for (category in actionCategories) {
                    list.add(category.convertToSwipeActionInfo())
                }
                return list
            }
        }
    }

    /**
     * Fills one summary row: an icon tinted with the action's colour, the fixed direction label in
     * title, and the action's name.
     */
    private class SwipeActionViewBinding(
        private val title: Int,
        private val getItemViewBinding: () -> ItemSwipeOptionSummaryBinding
    ) {
        private val actionColor get() = getItemViewBinding().lvIcon
        private val actionDirection get() = getItemViewBinding().tvItemTitle
        private val actionName get() = getItemViewBinding().tvItemSubtitle

        fun bindAction(context: Context, actionCategory: ThreadSwipeActionCategory) {
            actionColor.backgroundTintList = context.getColorStateList(actionCategory.colorResId)
            actionDirection.setText(title)
            actionName.setText(actionCategory.titleResId)
        }
    }

    companion object {
        /**
         * Equals one left slot plus two right slots. onChooseAction relies on this value to split
         * and rebuild the combined list.
         */
        private const val ALL_SWIPE_ACTION_SIZE = 3
        private const val KEY_LEFT_FIRST = "left_first"
        private const val KEY_RIGHT_FIRST = "right_first"
        private const val KEY_RIGHT_SECOND = "right_second"
        /**
         * These tags are compared only in onChooseAction, where they select the target slot index.
         * Any unknown tag falls back to the left slot.
         */
        private const val FRAGMENT_TAG_FOR_CHOOSE_SWIPE_ACTION_LEFT_FIRST = "choose_swipe_action_left_first"
        private const val FRAGMENT_TAG_FOR_CHOOSE_SWIPE_ACTION_RIGHT_FIRST = "choose_swipe_action_right_first"
        private const val FRAGMENT_TAG_FOR_CHOOSE_SWIPE_ACTION_RIGHT_SECOND = "choose_swipe_action_right_second"

        fun newInstance(): ManageSwipeActionFragment {
            return ManageSwipeActionFragment()
        }
    }
}
