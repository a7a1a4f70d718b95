/*
 * A dialog fragment that creates, edits or deletes a mail label: its name, a color picked from a
 * grid, and a parent label when the server supports nested labels. The factory methods put the
 * label data in the arguments, and onCreate turns those arguments into an EditModeInfo that holds
 * an original and a current EditLabelInfo. Color clicks from LabelColorAdapter and parent picks
 * through onChooseLabel change only the current info, then call updateDone. The done and delete
 * hooks send requests through LabelRequestHelper, and an edit sends only the fields that changed.
 * The color grid's column count is recomputed from the list width whenever the view is created or
 * the orientation changes.
 */
package com.zalvono.dsmail.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.LabelColorAdapter
import com.zalvono.dsmail.databinding.FragmentCreateLabelBinding
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.label.LabelColor
import com.zalvono.dsmail.model.data.label.LabelNode
import com.zalvono.dsmail.model.preference.RecentMailBoxAndLabelUtils
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.WaitingAndDismissOnResultStatusHandler
import com.zalvono.dsmail.model.data.tree.TreeNode
import com.zalvono.dsmail.util.Utilities
import com.zalvono.dsmail.util.request.LabelRequestHelper
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder

/**
 * Passes three string resources to CreateFolderFragment and implements the chooser callback, so a
 * chosen parent label comes back through onChooseLabel.
 */
class CreateLabelFragment : CreateFolderFragment(R.string.create_label, R.string.edit_label,R.string.confirm_delete_this), ChooseSingleLabelFragment.Callbacks {

    companion object {

        /**
         * Tag under which the parent chooser is shown in childFragmentManager.
         */
        const val FRAGMENT_TAG_FOR_CHOOSING_PARENT = "choose_parent"

        private val LOG_TAG = CreateLabelFragment::class.java.simpleName

        /**
         * Read only when no label-info bundle is present, that is, in create mode.
         */
        private const val FRAGMENT_ARGUMENT_KEY__DEFAULT_NAME = "default_name" //use in create case
        private const val FRAGMENT_ARGUMENT_KEY__LABEL_INFO = "label_info"
        private const val FRAGMENT_ARGUMENT_KEY__PARENT_LABEL_INFO = "parent_label_info"

        /**
         * Candidate column counts, tried in this order from widest to narrowest by
         * calculateSpanAndItemSize.
         */
        private val sLineSpanList = listOf(18,15,12,9,6,3,1);
        /**
         * Fallback span used when not even a single column fits the measured width.
         */
        private const val DEFAULT_SPAN_COUNT = 6

        /**
         * Keys that keep the current color across recreation, read back in onCreate.
         */
        private const val ARG_SAVED_LABEL_FGCOLOR = "saved_label_fgcolor"
        private const val ARG_SAVED_LABEL_BGCOLOR = "saved_label_bgcolor"

        /**
         * Arguments are set only for a non-empty name, so the default call leaves arguments null
         * and parsing falls through to create mode with an empty name.
         */
        fun newInstanceForCreate(labelName:String = ""): CreateLabelFragment {
            return CreateLabelFragment().let { frag ->
                if(labelName.isNotEmpty()) {
                    val bundle = Bundle().apply {
                        putString(FRAGMENT_ARGUMENT_KEY__DEFAULT_NAME, labelName)
                    }
                    frag.arguments = bundle

                }
                frag
            }
        }

        /**
         * The label-info bundle is what later makes parseEditModeInfoFromArg choose edit mode, and
         * the parent node's info is cast to Label here.
         */
        fun newInstanceForEditing(labelNode: LabelNode) : CreateLabelFragment {
            val labelInfo = labelNode.nodeInfo
            val parentLabelInfo = labelNode.getParentNode<TreeNode<*>>().nodeInfo as Label
            val bundle = Bundle().apply {
                putBundle(FRAGMENT_ARGUMENT_KEY__PARENT_LABEL_INFO, parentLabelInfo.toBundle())
                putBundle(FRAGMENT_ARGUMENT_KEY__LABEL_INFO,labelInfo.toBundle())
            }

            return CreateLabelFragment().apply {
                arguments = bundle
            }
        }
    }


    private var _viewBinding: FragmentCreateLabelBinding? = null
    /**
     * Throws IllegalStateException if read outside the span between onCreateView and
     * onDestroyView.
     */
    private val viewBinding get() = checkNotNull(_viewBinding)

    private val locationChooserBinding get() = viewBinding.locationChooser

    override val toolbar: Toolbar
        get() = viewBinding.toolbar
    override val editTextItemName: EditText
        get() = viewBinding.etLabelName
    override val layoutChooseParent: View
        get() = locationChooserBinding.root
    override val textViewChosenParentName: TextView
        get() = locationChooserBinding.tvChosenLocation
    override val btnCancel: View
        get() = viewBinding.layoutButtons.btnCancel
    override val btnDone: View
        get() = viewBinding.layoutButtons.btnDone

    interface Callbacks {
        fun onCreateLabel(labelId: Int)
    }

    /**
     * Adds no horizontal offsets and puts a top gap on every item outside the first row: with span
     * 6, positions 0 to 5 get none and position 6 onward get spaceVertical.
     */
    private class SpacesItemDecoration(val spaceVertical : Int, var spanCountValue : Int ): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.apply  {
                set(0,0,0,0)
                // A detached view reports -1, and -1/spanCountValue is 0 in integer division, so
                // such a view gets no gap.
                val position = parent.getChildAdapterPosition(view);
                if((position/spanCountValue) !=0) {
                    top = spaceVertical;
                }
            }
        }

    }

    /**
     * Created once per fragment instance, so it outlives view recreation and is attached again in
     * setupRecyclerView.
     */
    private val mAdapter = LabelColorAdapter()
    private var mDisposableOnClickLabel: Disposable? = null

    var mCallbacks: Callbacks? = null
    private lateinit var mEditModeInfo: EditModeInfo

    /**
     * The host activity is preferred over the parent fragment; with neither, a created label id is
     * not reported to anyone.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mCallbacks = when {
            context is Callbacks -> context
            parentFragment is Callbacks -> parentFragment as Callbacks
            else -> null
        }
    }

    override fun onDetach() {
        super.onDetach()
        mCallbacks = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //parse edit item
        mEditModeInfo = parseEditModeInfoFromArg()

        //choose label color
        mAdapter.run {
            //restore the chosen label color from saved state
            val chooseLabelColor = savedInstanceState?.let{
                LabelColor(it.getInt(ARG_SAVED_LABEL_BGCOLOR), it.getInt(ARG_SAVED_LABEL_FGCOLOR))
            }?: mEditModeInfo.originalLabelColor
            // Saved state wins over the original color because generateForCreate picks a new
            // random color each time the fragment is recreated. The same color goes to both the
            // adapter selection and the current edit info, so the grid and the later request
            // agree.
            chooseLabelColor(chooseLabelColor)
            mEditModeInfo.updateLabelColor(chooseLabelColor)

            //get notify of user click label color
            mDisposableOnClickLabel  = observableOnClick.subscribe {
                // Every click replaces the current color and lets updateDone re-evaluate the done
                // button.
                mEditModeInfo.updateLabelColor(it)
                updateDone()
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _viewBinding = FragmentCreateLabelBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shown only when nested labels are supported, otherwise left as the layout declares it.
        if (MailPlusServerInfoManager.isSupportNestedLabel) {
            layoutChooseParent.visibility = View.VISIBLE
        }

        setupRecyclerView()
    }

    override fun onDestroyView() {
        if(retainInstance) {
            dialog?.setOnDismissListener(null)
        }
        // Cleared before super so the binding does not keep the destroyed view hierarchy.
        _viewBinding = null
        super.onDestroyView()
    }

    /**
     * Disposal happens here, not in onDestroyView, because the subscription is made in onCreate
     * and lives as long as the adapter.
     */
    override fun onDestroy() {

        //dispose the subscription of observableOnClick
        mDisposableOnClickLabel?.dispose()

        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The list width changes with orientation, so the span and item size are computed again.
        when(newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT,
            Configuration.ORIENTATION_LANDSCAPE -> {
                setupRecyclerView()
            }
        }
    }


    /**
     * Only the color is written here, and onCreate reads both ints back to rebuild a LabelColor.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mEditModeInfo.currentLabelColor.let {
            outState.apply {
                putInt(ARG_SAVED_LABEL_FGCOLOR, it.fgColor)
                putInt(ARG_SAVED_LABEL_BGCOLOR, it.bgColor)
            }
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Gives the chooser the current background color together with the ids the base class asks to
     * filter out.
     */
    override fun showChoosingParent(parentId: Int, filteredOutIdList: List<Int>) {
        val labelColor = mEditModeInfo.currentLabelColor

        ChooseLabelFragment.newInstanceForChoosingParent(parentId, filteredOutIdList, labelColor.bgColor)
                .showWithCheck(childFragmentManager, FRAGMENT_TAG_FOR_CHOOSING_PARENT)
    }

    /**
     * Replaces the current parent, then refreshes its displayed name, which shows the label string
     * resource for the root.
     */
    override fun onChooseLabel(label: Label) {
        mEditModeInfo.updateParentLabel(label)

        //update the ui of name for chosen parent
        textViewChosenParentName.text = mEditModeInfo.getCurrentParentDisplayName(context)

        updateDone()
    }

    /**
     * Edit mode is chosen only when a label-info bundle exists. A missing parent bundle then falls
     * back to the root label.
     */
    private fun parseEditModeInfoFromArg(): EditModeInfo {
        return with(arguments) {

            val labelInfo = arguments?.getBundle(FRAGMENT_ARGUMENT_KEY__LABEL_INFO)?.let {
                Label.fromBundle(it)
            }

            if (labelInfo != null) {
                val parentInfo = arguments?.getBundle(FRAGMENT_ARGUMENT_KEY__PARENT_LABEL_INFO)?.let {
                    Label.fromBundle(it)
                }?: Label.getRootInfo()

                EditModeInfo.generateForEdit(labelInfo,parentInfo)

            } else {
                // A default name, if one was passed, becomes the current name without changing the
                // empty original name.
                EditModeInfo.generateForCreate().apply {
                    arguments?.getString(FRAGMENT_ARGUMENT_KEY__DEFAULT_NAME)?.let {
                        updateItemName(it)
                    }
                }
            }
        }
    }


    private fun setupRecyclerView() {
        // Runs in the view lifecycle scope, so the job is cancelled when the view is destroyed. A
        // width of 0 makes every span fail and yields the default span with the minimum item size.
        viewLifecycleOwner.lifecycleScope.launch {

            //short delay before measuring the width of the list
            delay(100)

            if(!isAdded) {
                return@launch
            }

            viewBinding.rvLabelColors.run {

                val verticalGap = resources.getDimensionPixelOffset(R.dimen.item_label_color_vertical_gap)
                val horizontalMinGap = resources.getDimensionPixelOffset(R.dimen.item_label_color_horizontal_min_gap)
                val itemSize = resources.getDimensionPixelOffset(R.dimen.item_label_color_size)
                val (spanCount, itemWidth) = calculateSpanAndItemSize(width,itemSize, horizontalMinGap)

                // Old decorations are removed first so that repeated setups do not stack vertical
                // gaps.
                removeAllItemDecorations(this)

                mAdapter.setItemSize(itemWidth)
                // A new GridLayoutManager is set each time so the span matches the latest width.
                layoutManager = GridLayoutManager(activity, spanCount)
                adapter = mAdapter
                addItemDecoration(SpacesItemDecoration(verticalGap, spanCount))
            }
        }
    }


    /**
     * Tries the spans in sLineSpanList from widest to narrowest and keeps the first that fits with
     * at least the minimum gap on both sides of every item, spreading the leftover width over the
     * items. Example: width 1000, item 100, gap 20 gives span 6 (diff 260) and item size 100 +
     * 260/6 = 143. If even one column does not fit, the default span and the minimum item size are
     * used.
     */
    private fun calculateSpanAndItemSize(recyclerViewWidth:Int, minItemSize:Int, minSpaceHorizontal:Int):Pair<Int, Int> {
        var diff = -1
        var estItemSize = minItemSize
        var estSpanCount:Int? = null

        for(spanCount in sLineSpanList) {
            diff = recyclerViewWidth - (spanCount*minItemSize + (spanCount+1)*minSpaceHorizontal)
            // The estimate is also computed for spans that do not fit, but the loop keeps it only
            // when diff is at least 0 and breaks there.
            estItemSize = minItemSize + (diff/spanCount)
            if(diff >= 0) {
                estSpanCount = spanCount
                break
            }
        }

        // Width 0 with item 100 and gap 20 leaves every diff negative, so the result is (6, 100).
        return estSpanCount?.let { Pair(it, estItemSize) } ?: Pair(DEFAULT_SPAN_COUNT, minItemSize)
    }

    private fun removeAllItemDecorations(recyclerView: RecyclerView?) {
        recyclerView?.run {
            // Removes from the last index down so that the remaining indices stay valid during
            // removal.
            for(index in itemDecorationCount-1 downTo 0) {
                removeItemDecorationAt(index)
            }
        }
    }

    override fun onDoneCreate() {
        mEditModeInfo.run {
            val labelName = currentItemName
            val labelColor = currentLabelColor
            val parentId = currentParentId

            LabelRequestHelper.requestToCreateLabel(labelName,labelColor,parentId, object : WaitingAndDismissOnResultStatusHandler<Int>(this@CreateLabelFragment) {
                override fun onPostResult(result: Int) {
                    super.onPostResult(result)

                    // Only a positive result is treated as the new label id. It is added to the
                    // recent labels and passed to mCallbacks, and any other result skips both.
                    if(result > 0) {
                        RecentMailBoxAndLabelUtils.addRecentApplyLabels(listOf(result))
                        mCallbacks?.onCreateLabel(result)
                    }
                }
            })
        }
    }

    override fun onDoneEdit() {
        mEditModeInfo.run {
            val labelId = originalId
            // Unchanged fields are passed as null, so the edit request carries only what differs
            // from the original label.
            val labelName = if(isNameChanged) currentItemName else null
            val labelColor = if(isLabelColorChanged) currentLabelColor else null
            val parentLabelId = if(isParentChanged) currentParentId else null

            LabelRequestHelper.requestToSetLabel(labelId, labelName, labelColor, parentLabelId,
                    object : WaitingAndDismissOnResultStatusHandler<Unit>(this@CreateLabelFragment){})
        }
    }

    override fun onDelete() {
        mEditModeInfo.run {
            // Deletes the single original id; in create mode that id is 0.
            val listToDelete = listOf(originalId)
            LabelRequestHelper.requestToDeleteLabel(listToDelete,
                    object : WaitingAndDismissOnResultStatusHandler<Unit>(this@CreateLabelFragment){})
        }
    }

    override val editModeInfo: AbsEditModeInfo<*>
        get() {
        return mEditModeInfo
    }

    override val invalidCharacters: List<Char>
        get() {
        // The slash is rejected in names only when the server supports nested labels.
        return if(MailPlusServerInfoManager.isSupportNestedLabel)
            listOf('/')
        else
            listOf()
    }


    /**
     * Equality ignores surrounding whitespace in the name and compares the parent by id, so "Work
     * " under parent 3 equals "Work" under another Label object with id 3.
     */
    private class EditLabelInfo(name: String, var labelColor: LabelColor, var parentLabel: Label): EditItemInfo(name) {

        override val parentId: Int
            get() = parentLabel.id

        override fun equals(other: Any?): Boolean {

            if (other !is EditLabelInfo) {
                return false;
            }

            val equalsBuilder = EqualsBuilder()

            equalsBuilder
                    .append(name.trim(), other.name.trim())
                    .append(labelColor, other.labelColor)
                    .append(parentId,other.parentId)

            return equalsBuilder.isEquals
        }

        override fun hashCode(): Int {
            val hashCodeBuilder = HashCodeBuilder()

            hashCodeBuilder
                    .append(name.trim())
                    .append(labelColor)
                    .append(parentId)

            return hashCodeBuilder.toHashCode()
        }

        /**
         * The new info shares the same LabelColor and Label references. This fragment changes
         * colors and parents only by reassigning fields, so edits to a clone leave the original
         * untouched.
         */
        override fun clone(): EditLabelInfo {
            return EditLabelInfo(name,labelColor,parentLabel)
        }
    }


    /**
     * The original info and its clone become the original and current states; every update below
     * writes only to the current one.
     */
    private class EditModeInfo(isForCreate: Boolean, originalLabelId:Int, originalEditInfo: EditLabelInfo)
        : AbsEditModeInfo<EditLabelInfo>(isForCreate, originalLabelId, originalEditInfo, originalEditInfo.clone()) {

        companion object {

            fun generateForEdit(label: Label, parentLabel:Label): EditModeInfo {
                val origEditInfo = EditLabelInfo(label.shortName,label.labelColor,parentLabel)
                return EditModeInfo(false, label.id, origEditInfo)
            }

            /**
             * A create starts with an empty name, a random predefined color, the root label as
             * parent and id 0.
             */
            fun generateForCreate(): EditModeInfo {
                val origEditInfo = LabelColor.PREDEFINED_COLOR_LIST.run {
                    val index = Utilities.getRandomInt(size)
                    EditLabelInfo("",get(index),Label.getRootInfo())
                }

                return EditModeInfo(true, 0, origEditInfo)
            }
        }

        fun updateLabelColor(labelColor: LabelColor) {
            currentEditItemInfo.labelColor = labelColor
        }

        fun updateParentLabel(parentLabel: Label) {
            currentEditItemInfo.parentLabel = parentLabel
        }

        val isLabelColorChanged : Boolean
            get() = currentEditItemInfo.labelColor != originalEditItemInfo.labelColor

        val originalLabelColor : LabelColor
            get() = originalEditItemInfo.labelColor

        val currentLabelColor : LabelColor
            get() = currentEditItemInfo.labelColor

        /**
         * The root parent shows the label string resource, or an empty string when the context is
         * null; any other parent shows its full name.
         */
        override fun getCurrentParentDisplayName(context: Context?): String {

            val parentLabel = currentEditItemInfo.parentLabel

            return if(parentLabel.isRoot) {
                context?.getString(R.string.label) ?: ""
            } else {
                parentLabel.fullName
            }
        }
    }
}
