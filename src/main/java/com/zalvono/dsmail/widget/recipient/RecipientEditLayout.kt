/*
 * Shows recipient chips built from an EmailAddressAdapter, with an AutoCompleteTextView always as
 * the last child, and wraps them into rows. Text typed or picked in the edit is split into RFC 822
 * tokens and committed to the EmailAddressManager. Each data-change emission from that manager
 * rebuilds all chip views and requests a new layout. Backspace, taps and long presses on chips,
 * focus loss and IME actions are reported through EventListener. setEmailAddressManager must be
 * called before committing, removing, reading emailAddressList or setCandidateManager, because
 * each of them reads the lateinit manager.
 */
package com.zalvono.dsmail.widget.recipient

import android.content.Context
import android.os.SystemClock
import android.text.Editable
import android.text.TextUtils
import android.text.util.Rfc822Token
import android.text.util.Rfc822Tokenizer
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import androidx.core.widget.addTextChangedListener
import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.CandidateAdapter
import com.zalvono.dsmail.databinding.RecipientEditBinding
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.contact.data.ContactEntry
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.util.WidgetUtil
import io.reactivex.disposables.Disposable

class RecipientEditLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Callbacks invoked by the notify helpers and the edit's listeners; all calls are skipped
     * while no listener is set.
     */
    interface EventListener {

        fun onDisplayEmailAddress(emailAddress: EmailAddress)

        fun onDataChanged()

        fun onStartDrag(dragInfo: RecipientDragInfo)

        fun onClearEditFocus()

        fun onInterestView(view: View)
    }

    /**
     * Inflates the edit and attaches it as this layout's child during construction, but its
     * listeners are only wired later, in onFinishInflate.
     */
    private val mViewBindings = ViewBindings(
        RecipientEditBinding.inflate(LayoutInflater.from(context), this, true)
    )

    private val mRecipientEdit: AutoCompleteTextView
        get() = mViewBindings.mRecipientEdit

    /**
     * Lateinit: reading it before setEmailAddressManager throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEmailAddressManager: EmailAddressManager

    /**
     * Assigned only from the manager's data-change subscription; updateViews reads it to build the
     * chips.
     */
    private lateinit var mAdapter: EmailAddressAdapter

    /**
     * Kept so a later manager can replace this subscription without the old manager still
     * rebuilding views.
     */
    private var mDisposableOnEmailChange: Disposable? = null

    private var mEventListener: EventListener? = null

    /**
     * Width the edit must keep on the current row; when less space is left, measure and layout
     * move the edit to a row of its own.
     */
    private val mRecipientEditMinWidth: Int

    private val mDividerHorizontal: Int

    private val mDividerVertical: Int

    /**
     * Chip views in adapter order, so index i here matches adapter position i and the indexes
     * passed to filterRecipient.
     */
    private val mRecipientViewList: ArrayList<View> = ArrayList()

    init {
        mRecipientEditMinWidth =
            getResources().getDimensionPixelOffset(R.dimen.recipient_edit_min_width)
        mDividerHorizontal =
            getResources().getDimensionPixelOffset(R.dimen.recipient_divider_horizontal)
        mDividerVertical =
            getResources().getDimensionPixelOffset(R.dimen.recipient_divider_vertical)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mViewBindings.setup()
    }

    fun setEmailAddressManager(emailAddressManager: EmailAddressManager) {
        // Disposing first stops the previous manager from rebuilding this layout's chips.
        mDisposableOnEmailChange?.dispose()
        mEmailAddressManager = emailAddressManager
        // Each emission builds a fresh adapter, which replaces every chip view, and then tells the
        // listener the data changed.
        mDisposableOnEmailChange = emailAddressManager.observableOnDataChange.subscribe {
            val adapter = EmailAddressAdapter(context, mEmailAddressManager, R.layout.item_recipient)
            setAdapter(adapter)
            notifyOnDataChanged()
        }
    }

    /**
     * Focuses the edit and then sends it a synthetic down/up pair at (0, 0), so the edit handles
     * it as if it had been tapped.
     */
    fun requestEditFocus() {
        val downEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            MotionEvent.ACTION_DOWN, 0f, 0f, 0
        )
        val upEvent = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            MotionEvent.ACTION_UP, 0f, 0f, 0
        )
        mRecipientEdit.run{
            requestFocus()
            dispatchTouchEvent(downEvent)
            dispatchTouchEvent(upEvent)
        }
    }

    fun clearEditFocus() {
        mRecipientEdit.clearFocus()
    }

    fun setEventListener(eventListener: EventListener) {
        mEventListener = eventListener
    }

    private fun notifyOnDisplayEmailAddress(emailAddress: EmailAddress) {
        mEventListener?.onDisplayEmailAddress(emailAddress)
    }

    private fun notifyOnStartDrag(dragInfo: RecipientDragInfo) {
        mEventListener?.onStartDrag(dragInfo)
    }

    private fun notifyOnInterestView(view: View) {
        mEventListener?.onInterestView(view)
    }

    private fun notifyOnDataChanged() {
        mEventListener?.onDataChanged()
    }

    /**
     * An UNSPECIFIED width lays everything out in one row; any other width mode wraps chips into
     * rows.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            onMeasureUnspecifiedWidth(heightMeasureSpec)
        } else {
            onMeasureSpecifiedWidth(widthMeasureSpec, heightMeasureSpec)
        }
    }

    private class MeasureData(val mode: Int, val size: Int)

    /**
     * EXACTLY becomes AT_MOST so children are measured up to the parent size but may be smaller;
     * UNSPECIFIED passes size 0.
     */
    private fun getMeasureData(mode: Int, size: Int): MeasureData =
        when (mode) {
            MeasureSpec.AT_MOST -> MeasureData(MeasureSpec.AT_MOST, size)
            MeasureSpec.EXACTLY -> MeasureData(MeasureSpec.AT_MOST, size)
            else -> MeasureData(MeasureSpec.UNSPECIFIED, 0)
        }

    /**
     * Width is the one-row sum of all children; height is clamped to the spec only when the spec
     * is AT_MOST or EXACTLY.
     */
    private fun onMeasureUnspecifiedWidth(heightMeasureSpec: Int) {
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)

        val sizeData = measureUnSpecifiedWidthView(heightMode, heightSize)
        val viewWidth: Int = sizeData.width
        val viewHeight: Int = sizeData.height
        val finalWidth: Int = viewWidth
        val finalHeight: Int  = when (heightMode) {
            MeasureSpec.AT_MOST -> {
                if (viewHeight > heightSize) heightSize else viewHeight
            }
            MeasureSpec.EXACTLY -> heightSize
            else -> {
                viewHeight
            }
        }
        setMeasuredDimension(finalWidth, finalHeight)
    }

    private class SizeData(val width: Int, val height: Int)

    /**
     * Every child, the edit included, adds its width plus one divider. For chips of 100 and 120,
     * an edit of 80 and a divider of 8, the width is 108 + 128 + 88 = 324. Height is the tallest
     * child.
     */
    private fun measureUnSpecifiedWidthView(heightMode: Int, heightSize: Int): SizeData {
        val heightMeasureData = getMeasureData(heightMode, heightSize)
        val measureParentHeightMode: Int = heightMeasureData.mode
        val measureHeightSize: Int = heightMeasureData.size

        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeightSize, measureParentHeightMode)

        val childCount: Int = getChildCount()
        /**
         * Relies on the edit being the last child; updateViews keeps it there by inserting chips
         * before it.
         */
        val childIndexEdit: Int = childCount - 1
        var totalWidth = 0
        var totalHeight = 0

        for (childIndex in 0 until childIndexEdit) {
            val child = getChildAt(childIndex)
            child.measure(widthMeasureSpec, heightMeasureSpec)
            val childMeasuredWidth = child.getMeasuredWidth()
            val childMeasureHeight = child.getMeasuredHeight()

            totalWidth += childMeasuredWidth + mDividerHorizontal
            if (childMeasureHeight > totalHeight) {
                totalHeight = childMeasureHeight
            }
        }

        val editChild: View = getChildAt(childIndexEdit)
        mRecipientEdit
        editChild.measure(widthMeasureSpec, heightMeasureSpec)
        val editChildWidth = editChild.getMeasuredWidth()
        totalWidth += editChildWidth + mDividerHorizontal

        val editChildHeightMeasured = editChild.getMeasuredHeight()
        if (editChildHeightMeasured > totalHeight) {
            totalHeight = editChildHeightMeasured
        }

        return SizeData(totalWidth, totalHeight)
    }

    /**
     * Under EXACTLY or AT_MOST the view takes the full offered width, because
     * measureSpecifiedWidthView gives the edit whatever space is left on its row.
     */
    private fun onMeasureSpecifiedWidth(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
        val sizeData = measureSpecifiedWidthView(widthMode, widthSize, heightMode,
            heightSize)
        val viewWidth: Int = sizeData.width
        val viewHeight: Int = sizeData.height
        val finalWidth: Int
        finalWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> widthSize
            else -> {
                viewWidth
            }
        }

        val finalHeight: Int
        finalHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> if (heightSize > viewHeight) viewHeight else heightSize
            else -> viewHeight
        }

        setMeasuredDimension(finalWidth, finalHeight)
    }

    /**
     * Runs the same row-wrapping walk as onLayout, so the height measured here matches the rows
     * that onLayout later places.
     */
    private fun measureSpecifiedWidthView(
        widthMode: Int, widthSize: Int, heightMode: Int,
        heightSize: Int
    ): SizeData {
        val widthMeasureData = getMeasureData(widthMode, widthSize)
        val measureWidthMode: Int = widthMeasureData.mode
        val measureWidthSize: Int = widthMeasureData.size
        val heightMeasureData = getMeasureData(heightMode, heightSize)
        val measureParentHeightMode: Int = heightMeasureData.mode
        val measureHeightSize: Int = heightMeasureData.size
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidthSize, measureWidthMode)
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureHeightSize, measureParentHeightMode)

        val childCount: Int = getChildCount()
        val childIndexEdit: Int = childCount - 1

        var totalWidth = 0
        var totalHeight = 0
        var childRowMaxHeight = 0

        for (childIndex in 0 until childIndexEdit) {
            val child = getChildAt(childIndex)
            child.measure(widthMeasureSpec, heightMeasureSpec)
            val childWidthMeasured = child.getMeasuredWidth()
            val childHeightMeasured = child.getMeasuredHeight()

            // Width the row would reach with this child and a divider before it. With an available
            // width of 300, a divider of 8 and chips of 100, 150 and 50: 108 fits, 108 + 8 + 150 =
            // 266 fits, and 266 + 8 + 50 = 324 wraps the third chip.
            val widthBeforeThisChild = totalWidth + mDividerHorizontal + childWidthMeasured

            // 如果本view之後的width就已經超過width，表示要換行了
            if (widthBeforeThisChild > measureWidthSize) {
                // 換行啦
                totalHeight += childRowMaxHeight + mDividerVertical
                // A chip wider than the whole row still starts a row alone; it is not split or
                // shrunk here.
                totalWidth = 0
                childRowMaxHeight = 0
            }

            // 累加寬度
            totalWidth += child.getMeasuredWidth() + mDividerHorizontal

            // 累加高度
            childRowMaxHeight = Math.max(childRowMaxHeight, childHeightMeasured)
        } // for

        val editChild: View = getChildAt(childIndexEdit)
        mRecipientEdit
        // If the space left in the current row is under the edit's minimum width, the edit takes
        // the full width and moves to a new row. Otherwise it fills the rest of the row. For a
        // width of 600, 400 used, a divider of 8 and a minimum of 150: 400 + 150 = 550 fits,
        // so the edit gets 600 - 400 - 8 = 192.
        editChild.measure(
            MeasureSpec.makeMeasureSpec(
                if (totalWidth + mRecipientEditMinWidth > measureWidthSize) {
                    measureWidthSize
                } else {
                    measureWidthSize - totalWidth - mDividerHorizontal
                }, MeasureSpec.EXACTLY
            ), MeasureSpec.makeMeasureSpec(measureHeightSize, measureParentHeightMode)
        )
        val editChildMeasuredWidth = editChild.getMeasuredWidth()

        val editChildMinimumHeight = editChild.getMeasuredHeight()

        // The sum exceeds the width only when the edit was given the full width, which starts a
        // new row as tall as the edit. When the edit fills the remainder, total + (W - total - d)
        // + d equals W, so no new row starts.
        if (totalWidth + editChildMeasuredWidth + mDividerHorizontal > measureWidthSize) {
            // 換行啦
            totalHeight += childRowMaxHeight + mDividerVertical
            totalWidth = 0
            childRowMaxHeight = 0 + editChildMinimumHeight
        }
        // Reported width is always the full available width, whatever the rows used.
        totalWidth = measureWidthSize // 有多寬就都給他啊
        // Adds the last row. Removing one divider below leaves n row heights and n - 1 vertical
        // gaps.
        totalHeight += childRowMaxHeight + mDividerVertical

        // 拿掉最後多餘的
        totalHeight -= mDividerVertical
        return SizeData(totalWidth, totalHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // FrameLayout places the children first; every child is then laid out again below, so
        // those positions don't last.
        super.onLayout(changed, left, top, right, bottom)
        val childWidthUsed = 0
        val childHeightMax = 0
        var rowWidthUsed = childWidthUsed
        var y = 0
        var rowHeightMax = childHeightMax
        val width: Int = right - left
        val childCount: Int = this.getChildCount()
        val childIndexEdit: Int = childCount - 1

        // Same wrap test as in measureSpecifiedWidthView, but against the final width from right -
        // left and using each child's measured size.
        for (childIndex in 0 until childIndexEdit) {
            val child: View = getChildAt(childIndex)
            val childWidth: Int = child.measuredWidth
            val childHeight: Int = child.measuredHeight
            val widthBeforeThisChild: Int = rowWidthUsed + mDividerHorizontal + childWidth
            if (widthBeforeThisChild > width) {
                // 换行啦
                y += rowHeightMax + mDividerVertical
                rowWidthUsed = 0
                rowHeightMax = 0
            }

            // 横向的排列，累加叠加排列，左边位置不断累加
            val x = rowWidthUsed

            child.layout(x, y, x + childWidth, y + childHeight)

            // 将横向位置偏移
            rowWidthUsed += child.getMeasuredWidth() + mDividerHorizontal

            // 高度取最高一个高度。
            rowHeightMax = Math.max(rowHeightMax, childHeight)
        }
        run {
            val editChild = getChildAt(childIndexEdit)
            mRecipientEdit
            val editChildHeight = editChild.measuredHeight
            // Same minimum-width rule as in measuring. For example, 250 used plus a minimum of 150
            // on a width of 300 moves the edit to a new row starting at x 0.
            if (rowWidthUsed + mRecipientEditMinWidth > width) {
                y += rowHeightMax + mDividerVertical
                rowWidthUsed = 0
                rowHeightMax = 0
            }
            // The edit stretches from the end of the chips to the right edge, matching the EXACTLY
            // width it was measured with.
            editChild.layout(rowWidthUsed, y, width, y + editChildHeight)
        }
    }

    /**
     * Reads mEmailAddressManager, so the manager must already be set. Picking a group writes every
     * member's description joined with ", " into the edit; picking a contact writes that contact's
     * description.
     */
    fun setCandidateManager(contactManager: ContactManager) {
        val adapter = CandidateAdapter(context, contactManager, mEmailAddressManager)
        mRecipientEdit.setAdapter(adapter)
        mRecipientEdit.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val candidateItem = adapter.getItem(position)
                if (candidateItem is CandidateAdapter.GroupCandidateItem) {
                    val contactEntryList =
                        contactManager.listContactEntriesByGroup(candidateItem.getContactGroupId())
                    val displayNameList: MutableList<String> = ArrayList()
                    for (contactEntry in contactEntryList) {
                        displayNameList.add(contactEntry.allDescription)
                    }
                    // setText also runs the text watcher, which may commit the earlier tokens
                    // first; commitAll below then takes whatever text is left.
                    mRecipientEdit.setText(TextUtils.join(", ", displayNameList))
                } else if (candidateItem is CandidateAdapter.ContactEntryCandidateItem) {
                    val contactEntry: ContactEntry = candidateItem.contactEntry
                    mRecipientEdit.setText(contactEntry.allDescription)
                }
                commitAll()
            }
    }

    val emailAddressList: List<EmailAddress>
        get() {
            return mEmailAddressManager.getEmailAddressList()
        }


    /**
     * The set of children changed, so a new measure pass is needed as well as a redraw.
     */
    private fun setAdapter(adapter: EmailAddressAdapter) {
        mAdapter = adapter
        updateViews()
        requestLayout()
        invalidate()
    }

    /**
     * Removes every child except the last one, the edit, then inserts chip i at index i so all
     * chips stay ahead of the edit.
     */
    private fun updateViews() {
        removeViews(0, childCount - 1)
        mRecipientViewList.clear()
        val count: Int = mAdapter.getCount()
        for (i in 0 until count) {
            // No view is recycled, so each chip is newly built by the adapter.
            val view: View = mAdapter.getView(i, null, this)
            // A first tap only activates the chip; a tap on a chip that is already activated also
            // asks the listener to display its address. Either way, that chip ends up as the only
            // activated one.
            view.setOnClickListener { v ->
                if (v.isActivated) {
                    mAdapter.getItem(i)?.let { notifyOnDisplayEmailAddress(it) }
                }
                clearAllRecipientActivated()
                v.isActivated = true
            }
            view.setOnLongClickListener { v ->
                clearAllRecipientActivated()
                v.isActivated = true

                // Returns false, so the long press is not consumed, when the adapter has no item
                // at this position.
                val emailAddress = mAdapter.getItem(i) ?: return@setOnLongClickListener false
                notifyOnStartDrag(RecipientDragInfo(emailAddress, v, this@RecipientEditLayout))
                true
            }
            mRecipientViewList.add(view)
            addView(view, i)
        }
    }

    fun clearAllRecipientActivated() {
        for (view in mRecipientViewList) {
            view.isActivated = false
        }
    }

    /**
     * Activates the last chip without clearing the others and hands it to the listener. Returns
     * false when there are no chips.
     */
    fun makeLastRecipientActivated(): Boolean {
        if (mRecipientViewList.size == 0) {
            return false
        }
        val view = mRecipientViewList[mRecipientViewList.size - 1]
        view.isActivated = true
        notifyOnInterestView(view)
        return true
    }

    /**
     * Not short-circuited: every chip is checked, and the result is true if any one is activated.
     */
    fun isWithRecipientActivated(): Boolean {
        var result = false
        for (view in mRecipientViewList) {
            result = result or view.isActivated
        }
        return result
    }

    /**
     * The indexes collected are those of chips that are not activated. With four chips and only
     * index 2 activated, filterRecipient receives [0, 1, 3].
     */
    fun removeActivated() {
        val filterIndexes: MutableList<Int> = ArrayList()
        for (i in mRecipientViewList.indices) {
            val view = mRecipientViewList[i]
            if (!view.isActivated) {
                filterIndexes.add(i)
            }
        }
        mEmailAddressManager.filterRecipient(filterIndexes)
    }


    /**
     * Reads the text and empties the edit before committing it. Returns true only if at least one
     * address was parsed.
     */
    private fun commitAll(): Boolean {
        val s = mRecipientEdit.getText().toString()
        mRecipientEdit.getText().clear()
        return commitEmailExpression(s)
    }

    /**
     * Scratch lists reused by commitEmailExpression and cleared at the start of each call.
     * ViewBindings declares its own lists with the same names.
     */
    var mTempTokenList: ArrayList<Rfc822Token> = ArrayList()

    var mTempEmailAddressList: ArrayList<EmailAddress> = ArrayList()
    private fun commitEmailExpression(text: String): Boolean {
        var result = false
        mTempTokenList.clear()
        mTempEmailAddressList.clear()
        Rfc822Tokenizer.tokenize(text, mTempTokenList)
        for (eachToken in mTempTokenList) {
            val emailAddress: EmailAddress = EmailAddress.fromRfc822Token(eachToken)
            mTempEmailAddressList.add(emailAddress)
        }

        if (mTempEmailAddressList.size > 0) {
            mEmailAddressManager.addEmailAddressList(mTempEmailAddressList)
            result = true
        } else {
            result = false
        }
        return result
    }

    /**
     * Wraps the binding whose root view is the edit itself; setup wires its listeners.
     */
    inner class ViewBindings(private val mViewBinding: RecipientEditBinding) {
        private val mRfc822Tokenizer = Rfc822Tokenizer()
        private val mTempTokenList = ArrayList<Rfc822Token?>()
        private val mTempEmailAddressList = ArrayList<EmailAddress>()
        val mRecipientEdit: AutoCompleteTextView
            get() {
                return mViewBinding.root
            }

        fun setup() {
            setOnKeyListener()
            addOnLayoutChangeListener()
            setupOnEditorActionListener()
            setupOnFocusChangeListener()
            addTextChangeListener()
        }

        /**
         * Backspace on an empty edit first activates the last chip; the next backspace removes
         * every activated chip. While the edit has text, chips are deactivated and the key goes to
         * normal deletion.
         */
        private fun setOnKeyListener() {
            mRecipientEdit.setOnKeyListener(object : View.OnKeyListener {
                private var mLastDeleteTime = 0L

                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    if (keyCode != KeyEvent.KEYCODE_DEL || event.action != KeyEvent.ACTION_DOWN) {
                        return false
                    }
                    // 輸入框還有文字時交給一般的刪除
                    if (!TextUtils.isEmpty(mRecipientEdit.text)) {
                        clearAllRecipientActivated()
                        return false
                    }
                    // 避免連續刪除過快
                    val now = SystemClock.uptimeMillis()
                    // Presses closer together than the gap are consumed and ignored. Presses at
                    // 1000 ms and 1050 ms handle only the first one.
                    if (now - mLastDeleteTime < DELETE_ACTION_MIN_TIME_GAP) {
                        return true
                    }
                    mLastDeleteTime = now
                    if (isWithRecipientActivated()) {
                        removeActivated()
                    } else {
                        makeLastRecipientActivated()
                    }
                    return true
                }
            })
        }

        /**
         * Every layout change of the edit resets the dropdown width to the root view's width and
         * reports the edit to the listener.
         */
        private fun addOnLayoutChangeListener() {
            mRecipientEdit.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                // 解決 dropDown 長度問題, 讓 dropDown 能正確 match parent
                mRecipientEdit.dropDownWidth = rootView.width
                notifyOnInterestView(mRecipientEdit)
            }
        }

        /**
         * Only IME_ACTION_NEXT is consumed; other actions keep their default handling.
         */
        private fun setupOnEditorActionListener() {
            mRecipientEdit.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    commit()
                    true
                } else {
                    false
                }
            }
        }

        /**
         * On focus loss, chips are deactivated, any text is committed and the listener is told. A
         * layout is requested on both focus gain and focus loss.
         */
        private fun setupOnFocusChangeListener() {
            mRecipientEdit.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    clearAllRecipientActivated()
                    commitAll()
                    mEventListener?.onClearEditFocus()
                }
                requestLayout()
            }
        }

        private fun addTextChangeListener() {
            mRecipientEdit.addTextChangedListener(afterTextChanged = { s -> afterTextChanged(s) })
        }

        fun afterTextChanged(s: Editable?) {
            var s = s.toString()

            // 最後一個 token 若延伸到字尾，保留在輸入框中
            val start = mRfc822Tokenizer.findTokenStart(s, s.length)
            val end = mRfc822Tokenizer.findTokenEnd(s, start)
            val spaces = if (end != s.length) {
                ""
            } else {
                // The tail from the last token's start is kept, and only the text before it is
                // considered for committing.
                start.let { s.substring(it) }.also { s = s.substring(0, start) }
            }

            mTempTokenList.clear()
            mTempEmailAddressList.clear()
            Rfc822Tokenizer.tokenize(s, mTempTokenList)
            for (eachToken in mTempTokenList) {
                val emailAddress: EmailAddress = EmailAddress.fromRfc822Token(eachToken!!)
                mTempEmailAddressList.add(emailAddress)
            }

            // 將文字尾巴sync到edit上
            if (commitEmailExpression(s)) {
                // This setText runs the watcher again. The tail is then one token reaching the
                // end, so nothing commits and the recursion stops.
                mRecipientEdit.setText(spaces)
            }
            notifyOnInterestView(mRecipientEdit)
        }

        /**
         * On non-empty text, sends a semicolon key to the edit. When that types a separator,
         * afterTextChanged commits the text before it.
         */
        fun commit() {
            val recipientEdit = mRecipientEdit
            if (!TextUtils.isEmpty(recipientEdit.text)) {
                WidgetUtil.triggerKeyEvent(recipientEdit, KeyEvent.KEYCODE_SEMICOLON)
            }
        }
    }

    companion object {
        /**
         * Minimum gap, in milliseconds, between handled backspaces on an empty edit.
         */
        private const val DELETE_ACTION_MIN_TIME_GAP = 100 // 100ms
    }
}
