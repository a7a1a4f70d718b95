/*
 * Shows a full-screen dialog where the user builds a mail search condition from text fields, a
 * mailbox and label choice, a date range, a size limit and two flags, and hands the result to
 * subscribers of the observable returned by getObservableOnSearch. The starting condition comes
 * from the fragment arguments and is copied into the views by bindData. Mailbox, label and date
 * choices arrive through callbacks from child dialogs and are stored in mSearchCondition,
 * mFromDate and mToDate. When the search menu item is tapped, onDone builds a fresh condition from
 * that state and the views, emits it and closes the dialog.
 */
package com.zalvono.dsmail.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment

import com.zalvono.dsmail.R
import com.zalvono.dsmail.adapters.CandidateAdapter
import com.zalvono.dsmail.databinding.FragmentAdvancedSearchAdditionalBinding
import com.zalvono.dsmail.databinding.FragmentAdvancedSearchDateBinding
import com.zalvono.dsmail.databinding.FragmentAdvancedSearchMailboxLabelBinding
import com.zalvono.dsmail.databinding.FragmentAdvancedSearchMainBinding
import com.zalvono.dsmail.databinding.FragmentAdvancedSearchOptionBinding
import com.zalvono.dsmail.databinding.FragmentAdvancedSearchSizeBinding
import com.zalvono.dsmail.ext.setVisibleOrGone
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.contact.ContactManager
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.search.SearchCondition
import com.zalvono.dsmail.model.data.search.SearchCondition.SizeOperator
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.DataSourceManager
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.time.DateUtilities

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.Date

import javax.inject.Inject

class AdvancedSearchOptionFragment : BaseDialogFragment(), DatePickerFragment.Callbacks, ChooseMailboxFragment.Callbacks, ChooseMultiLabelFragment.Callbacks {

    /**
     * Backing field for the root binding: set in onCreateView and cleared in onDestroyView. The
     * accessor below throws IllegalStateException if it is read while no view exists.
     */
    private var _viewBinding: FragmentAdvancedSearchOptionBinding? = null
    private val viewBinding: FragmentAdvancedSearchOptionBinding
        get() = _viewBinding ?: throw IllegalStateException("Required value was null.")

    /**
     * The five section bindings are all bound to the same root view in onViewCreated, so each one
     * finds its views inside the one inflated layout. Like the root binding, each is null outside
     * the view lifecycle.
     */
    private var _mainLayoutBinding: FragmentAdvancedSearchMainBinding? = null
    private val mainLayoutBinding: FragmentAdvancedSearchMainBinding
        get() = _mainLayoutBinding ?: throw IllegalStateException("Required value was null.")

    private val etSubject: EditText
        get() = mainLayoutBinding.editSearchSubject

    private val etKeyword: EditText
        get() = mainLayoutBinding.editSearchKeyword

    private val etFrom: AutoCompleteTextView
        get() = mainLayoutBinding.editSearchFrom

    private val etTo: AutoCompleteTextView
        get() = mainLayoutBinding.editSearchTo

    private var _mailboxLabelLayoutBinding: FragmentAdvancedSearchMailboxLabelBinding? = null
    private val mailboxLabelLayoutBinding: FragmentAdvancedSearchMailboxLabelBinding
        get() = _mailboxLabelLayoutBinding ?: throw IllegalStateException("Required value was null.")

    private val tvLocation: TextView
        get() = mailboxLabelLayoutBinding.tvSearchLocation

    private val ivLocationMore: View
        get() = mailboxLabelLayoutBinding.imageSearchLocationMore

    private val tvLabel: TextView
        get() = mailboxLabelLayoutBinding.tvSearchLabel

    private val ivLabelMore: View
        get() = mailboxLabelLayoutBinding.imageSearchLabelMore

    private var _dateLayoutBinding: FragmentAdvancedSearchDateBinding? = null
    private val dateLayoutBinding: FragmentAdvancedSearchDateBinding
        get() = _dateLayoutBinding ?: throw IllegalStateException("Required value was null.")

    private val checkboxFromDate: CheckBox
        get() = dateLayoutBinding.checkboxSearchFromDate

    private val layoutFromDate: View
        get() = dateLayoutBinding.layoutSearchFromDate

    private val tvFromDate: TextView
        get() = dateLayoutBinding.textSearchFromDate

    private val ivFromDateMore: View
        get() = dateLayoutBinding.imageSearchFromDateMore

    private val checkboxToDate: CheckBox
        get() = dateLayoutBinding.checkboxSearchToDate

    private val layoutToDate: View
        get() = dateLayoutBinding.layoutSearchToDate

    private val tvToDate: TextView
        get() = dateLayoutBinding.textSearchToDate

    private val ivToDateMore: View
        get() = dateLayoutBinding.imageSearchToDateMore

    private var _sizeLayoutBinding: FragmentAdvancedSearchSizeBinding? = null
    private val sizeLayoutBinding: FragmentAdvancedSearchSizeBinding
        get() = _sizeLayoutBinding ?: throw IllegalStateException("Required value was null.")

    private val tvSizeOperator: TextView
        get() = sizeLayoutBinding.textSearchSizeOperator

    private val ivSizeOperatorMore: View
        get() = sizeLayoutBinding.imageSearchSizeOperatorMore

    private val etSize: EditText
        get()= sizeLayoutBinding.editSearchSize

    private var _additionalLayoutBinding: FragmentAdvancedSearchAdditionalBinding? = null
    private val additionalLayoutBinding: FragmentAdvancedSearchAdditionalBinding
        get() = _additionalLayoutBinding ?: throw IllegalStateException("Required value was null.")

    private val checkboxHasAttachment: CheckBox
        get() = additionalLayoutBinding.checkboxSearchHasAttachment

    private val checkboxUnread: CheckBox
        get() = additionalLayoutBinding.checkboxSearchUnread

    private val actionReset: View
        get() = viewBinding.actionReset

    /**
     * Injected through setupFragmentComponent. isFtsEnabled decides whether the keyword field is
     * shown.
     */
    @Inject
    lateinit var mAccountManager: AccountManager
    /**
     * Used to turn the stored mailbox location and label ids into display text.
     */
    @Inject lateinit var mDataSourceManager: DataSourceManager
    /**
     * Source of the address suggestions for the from and to fields.
     */
    @Inject
    lateinit var mContactManager: ContactManager

    /**
     * A PublishSubject only delivers to observers already subscribed, so callers must subscribe
     * before the user taps search. It is completed in onDestroy.
     */
    private val subjectOnSearch: PublishSubject<SearchCondition> = PublishSubject.create()

    fun getObservableOnSearch(): Observable<SearchCondition> {
        return subjectOnSearch
    }

    /**
     * Working copy of the location and label ids, changed by the chooser callbacks and reset. The
     * other fields are read from the views, not from here, when searching.
     */
    private lateinit var mSearchCondition: SearchCondition
    /**
     * Picked dates stay stored even when their checkbox is unchecked. onDone only reads them when
     * the matching checkbox is checked.
     */
    private var mFromDate: Date? = null
    private var mToDate: Date? = null
    /**
     * Current size operator. bindSizeOperator keeps it in step with the operator label and with
     * whether the size field is enabled.
     */
    private var mSizeOperator: SizeOperator = SizeOperator.Any

    /**
     * These tags go to the date picker and come back in onPickDate, which compares them to tell
     * which end of the range was picked.
     */
    private val DATE_TAG_FOR_FROM = "from"
    private val DATE_TAG_FOR_TO = "to"
    private val FRAGMENT_TAG_FOR_LOCATION = "location"
    /**
     * Item positions in R.array.SearchSizeOperator, mapped to operators in onClickSizeOperator.
     */
    private val SPINNER_CHOICE_ANY = 0
    private val SPINNER_CHOICE_GREATER_THAN = 1
    private val SPINNER_CHOICE_LESS_THAN = 2

    private fun onClickLocation() {
        val fragment: DialogFragment = ChooseMailboxFragment.newInstanceForSearch()
        fragment.showWithCheck(childFragmentManager, FRAGMENT_TAG_FOR_LOCATION)
    }

    private fun onClickLabel() {
        // Gives the chooser its own ArrayList copy of the current label ids. Later changes return
        // through onSetLabels.
        val fragment: DialogFragment = ChooseLabelFragment.newInstanceForSearch(ArrayList(mSearchCondition.labelIdList))
        fragment.showWithCheck(childFragmentManager, FRAGMENT_TAG_FOR_LOCATION)
    }

    /**
     * Only changes whether the date row can be tapped. The stored date is kept, so checking the
     * box again brings back the earlier date.
     */
    private fun onFromCheckedChanged(isChecked: Boolean) {
        ivFromDateMore.isEnabled = isChecked
        layoutFromDate.isEnabled = isChecked
    }

    private fun onClickFrom() {
        // Opens on the stored from date, or today if none is set. The current to date is passed
        // along, and the tag routes the result back to the from branch of onPickDate.
        val fragment = DatePickerFragment.newInstance(DATE_TAG_FOR_FROM, mFromDate
                ?: DateUtilities.today, null, mToDate)
        fragment.showWithCheck(childFragmentManager, DATE_TAG_FOR_FROM)
    }

    private fun onToCheckedChanged(isChecked: Boolean) {
        ivToDateMore.isEnabled = isChecked
        layoutToDate.isEnabled = isChecked
    }

    private fun onClickTo() {
        // Mirror of onClickFrom: opens on the to date or today, and passes the current from date.
        val fragment = DatePickerFragment.newInstance(DATE_TAG_FOR_TO, mToDate
                ?: DateUtilities.today, mFromDate, null)
        fragment.showWithCheck(childFragmentManager, DATE_TAG_FOR_TO)
    }

    private fun onClickSizeOperator() {
        val context = context ?: return
        AlertUtil.provideBuilder(context)
                .setTitle(R.string.search_field_size)
                .setItems(R.array.SearchSizeOperator) { dialog, which ->
                    bindSizeOperator(when (which) {
                        SPINNER_CHOICE_ANY -> SizeOperator.Any
                        SPINNER_CHOICE_GREATER_THAN -> SizeOperator.Greater
                        SPINNER_CHOICE_LESS_THAN -> SizeOperator.Less
                        else -> SizeOperator.Any
                    })
                    // bindSizeOperator has already enabled the size field by this point, so focus
                    // moves to it only for the two operators that need a number.
                    if (which == SPINNER_CHOICE_GREATER_THAN || which == SPINNER_CHOICE_LESS_THAN) {
                        etSize.requestFocus()
                    }
                    dialog.dismiss()
                }
                .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE removes the dialog title bar. The layout's own toolbar takes its place.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme)

        val bundle = arguments
        // Without arguments, an empty condition is used, so mSearchCondition is always set before
        // any view code reads it.
        mSearchCondition = if (bundle != null) SearchCondition.fromBundle(bundle) else SearchCondition()
    }

    override fun setupFragmentComponent() {
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _viewBinding = FragmentAdvancedSearchOptionBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _mainLayoutBinding = FragmentAdvancedSearchMainBinding.bind(view)

        _mailboxLabelLayoutBinding = FragmentAdvancedSearchMailboxLabelBinding.bind(view)

        _dateLayoutBinding = FragmentAdvancedSearchDateBinding.bind(view)

        _sizeLayoutBinding = FragmentAdvancedSearchSizeBinding.bind(view)

        _additionalLayoutBinding = FragmentAdvancedSearchAdditionalBinding.bind(view)

        initToolbar(view)

        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.advance_search, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            // Search is handled here. Any other item is passed to super, and its result is
            // returned.
            onDone()
        } else if (!super.onOptionsItemSelected(item)) {
            return false
        }

        return true
    }

    override fun onDestroyView() {
        // Clearing every binding releases the views. Any later access through the accessors throws
        // instead of touching a destroyed view.
        _viewBinding = null
        _mainLayoutBinding = null
        _mailboxLabelLayoutBinding = null
        _dateLayoutBinding = null
        _sizeLayoutBinding = null
        _additionalLayoutBinding = null

        super.onDestroyView()
    }

    override fun onDestroy() {
        // Completing the subject tells subscribers no more conditions will come from this
        // fragment.
        subjectOnSearch.onComplete()
        super.onDestroy()
    }

    private fun bindContactManagerWithView() {
        val context = context ?: return
        // One adapter serves both address fields.
        val adapter = CandidateAdapter(context, mContactManager)
        etFrom.setAdapter(adapter)
        etTo.setAdapter(adapter)
    }

    private fun initToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { dismiss() }
        ensureMenu(toolbar)
    }

    /**
     * The toolbar is used on its own, not as the activity's action bar, so the menu is inflated
     * into it by hand. Its item clicks are routed to the same onOptionsItemSelected the options
     * menu uses.
     */
    private fun ensureMenu(toolbar: Toolbar) {
        val menu = toolbar.menu
        val inflater = MenuInflater(activity)
        onCreateOptionsMenu(menu, inflater)
        onPrepareOptionsMenu(menu)
        toolbar.setOnMenuItemClickListener { item -> onOptionsItemSelected(item) }
    }

    private fun initViews() {
        // Listeners are set before bindData runs, so the checkbox changes made while binding also
        // go through onFromCheckedChanged and onToCheckedChanged.
        setupClickListener()

        etKeyword.setVisibleOrGone(mAccountManager.isFtsEnabled)

        bindData(mSearchCondition)
        bindContactManagerWithView()
    }

    private fun setupClickListener() {
        ivLocationMore.setOnClickListener { onClickLocation() }
        ivLabelMore.setOnClickListener { onClickLabel() }
        checkboxFromDate.setOnCheckedChangeListener { _, isChecked -> onFromCheckedChanged(isChecked) }
        ivFromDateMore.setOnClickListener { onClickFrom() }
        checkboxToDate.setOnCheckedChangeListener { _, isChecked -> onToCheckedChanged(isChecked) }
        ivToDateMore.setOnClickListener { onClickTo() }
        ivSizeOperatorMore.setOnClickListener { onClickSizeOperator() }

        actionReset.setOnClickListener { reset() }
    }

    private fun onDone() {
        // A new condition is built instead of changing mSearchCondition. Only location and labels
        // are taken from the working copy, and everything else is read from the views.
        val condition = SearchCondition()
        val labelIdList = mSearchCondition.labelIdList
        condition.setLocation(mSearchCondition.location)
        condition.setLabelIdList(labelIdList)
        condition.from = etFrom.text.toString()
        condition.to = etTo.text.toString()
        condition.subject = etSubject.text.toString()
        condition.keyword = etKeyword.text.toString()
        condition.setHasAttachment(checkboxHasAttachment.isChecked)
        condition.setUnread(checkboxUnread.isChecked)
        if (checkboxFromDate.isChecked) {
            condition.fromDate = mFromDate
        }
        if (checkboxToDate.isChecked) {
            condition.toDate = mToDate
        }

        val strSize = etSize.text.toString()

        when (mSizeOperator) {
            SizeOperator.Any -> condition.setSize(SizeOperator.Any, 0f)
            // For Greater or Less, a size is set only when the field parses as a float. For
            // example, "abc" or an empty field leaves the condition with no size criterion.
            SizeOperator.Greater -> if (!TextUtils.isEmpty(strSize)) {
                strSize.toFloatOrNull()?.let { condition.setSize(SizeOperator.Greater, it) }
            }
            SizeOperator.Less -> if (!TextUtils.isEmpty(strSize)) {
                strSize.toFloatOrNull()?.let { condition.setSize(SizeOperator.Less, it) }
            }
        }

        // If the built condition reports no criterion at all, nothing is emitted. The dialog stays
        // open and an alert explains why.
        if (condition.isWithAnyCriterion) {
            subjectOnSearch.onNext(condition)
            dismiss()
        } else {
            val activity = activity
            if (activity != null) {
                AlertUtil.provideBuilder(activity)
                        .setTitle(R.string.advance_search_title)
                        .setMessage(R.string.adv_search_no_criteria)
                        .setPositiveButton(R.string.str_ok, null)
                        .create()
                        .show()
            }
        }

    }

    private fun bindData(searchCondition: SearchCondition) {
        bindMailboxName()
        bindLabelName()

        // Bind: From
        etFrom.text.clear()
        // Each text field is cleared first, so a condition without that field leaves it empty
        // rather than keeping old text. The cursor is then placed at the end of any text set.
        if (searchCondition.isWithFrom()) {
            etFrom.setText(searchCondition.from)
            etFrom.setSelection(etFrom.length())
        }

        // Bind: To
        etTo.text.clear()
        if (searchCondition.isWithTo()) {
            etTo.setText(searchCondition.to)
            etTo.setSelection(etTo.length())
        }

        // Bind: Subject
        etSubject.text?.clear()
        if (searchCondition.isWithSubject()) {
            etSubject.setText(searchCondition.subject)
            etSubject.setSelection(etSubject.length())
        }

        // Bind: Keyword
        etKeyword.text?.clear()
        if (searchCondition.isWithKeyword()) {
            etKeyword.setText(searchCondition.keyword)
            etKeyword.setSelection(etKeyword.length())
        }

        // Bind: From Date
        if (searchCondition.isWithFromDate()) {
            checkboxFromDate.isChecked = true
            setFromDate(searchCondition.fromDate)
        } else {
            // Enablement is also set directly here. setChecked(false) on an already unchecked box
            // does not fire the listener, so the rows would otherwise keep their old state.
            checkboxFromDate.isChecked = false
            ivFromDateMore.isEnabled = false
            layoutFromDate.isEnabled = false
            setFromDate(null)
        }

        // Bind: To Date
        if (searchCondition.isWithToDate()) {
            checkboxToDate.isChecked = true
            setToDate(searchCondition.toDate)
        } else {
            checkboxToDate.isChecked = false
            ivToDateMore.isEnabled = false
            layoutToDate.isEnabled = false
            setToDate(null)
        }

        // Bind: Attachment
        checkboxHasAttachment.isChecked = searchCondition.isWithHasAttachment

        // Bind: Unread
        checkboxUnread.isChecked = searchCondition.isWithUnread

        // Bind: Size
        etSize.text?.clear()
        if (searchCondition.isWithSize()) {
            mSizeOperator = searchCondition.sizeOperator
            // With Any, the size field is left empty. Otherwise it shows displaySize, for example
            // Greater with a displaySize of 2.0 shows "2.0".
            val strSize = if (mSizeOperator == SizeOperator.Any) "" else searchCondition.displaySize.toString()
            etSize.setText(strSize)
            etSize.setSelection(etSize.length())
        } else {
            mSizeOperator = SizeOperator.Any
        }
        bindSizeOperator(mSizeOperator)
    }

    private fun bindMailboxName() {
        val context = context ?: return
        tvLocation.text = mSearchCondition.getLocationString(context, mDataSourceManager)
    }

    private fun bindLabelName() {
        if (mSearchCondition.isWithLabel()) {
            // Shows the chosen labels' names, or the "any label" text when the condition has no
            // label.
            tvLabel.text = mSearchCondition.getLabelString(mDataSourceManager)
        } else {
            tvLabel.setText(R.string.search_field_label_any_label)
        }
    }

    private fun bindSizeOperator(sizeOperator: SizeOperator) {
        when (sizeOperator) {
            SizeOperator.Any -> {
                tvSizeOperator.setText(R.string.search_field_size_any)
                etSize.isEnabled = false
            }
            SizeOperator.Greater -> {
                tvSizeOperator.setText(R.string.search_field_size_greater_than)
                etSize.isEnabled = true
            }
            SizeOperator.Less -> {
                tvSizeOperator.setText(R.string.search_field_size_less_than)
                etSize.isEnabled = true
            }
        }
        // Stores the operator last, so mSizeOperator always matches what the label and the size
        // field show.
        mSizeOperator = sizeOperator
    }

    override fun onPickDate(tag: String, date: Date) {
        if (DATE_TAG_FOR_FROM == tag) {
            // The compare is strict, so a from date equal to the to date is accepted. A from date
            // one day after the to date shows the error and keeps the old value.
            if (mToDate != null && date.after(mToDate)) {
                showErrorForInvalidFromTo()
            } else {
                setFromDate(date)
            }
        }
        if (DATE_TAG_FOR_TO == tag) {
            // Mirror check for the to end: only a date strictly before the from date is rejected.
            if (mFromDate != null && date.before(mFromDate)) {
                showErrorForInvalidFromTo()
            } else {
                setToDate(date)
            }
        }
    }

    private fun showErrorForInvalidFromTo() {
        val context = context ?: return
        AlertUtil.provideBuilder(context)
                .setTitle(R.string.error)
                .setMessage(R.string.error_date_invalid_from_to)
                .setPositiveButton(R.string.str_ok, null)
                .show()
    }

    /**
     * Null means no date, and the label then shows the "any time" text. setToDate below does the
     * same for the other end.
     */
    private fun setFromDate(date: Date?) {
        mFromDate = date
        if (date != null) {
            tvFromDate.text = DateUtilities.getDateStringWithYear(date)
        } else {
            tvFromDate.setText(R.string.search_field_time_any)
        }
    }

    private fun setToDate(date: Date?) {
        mToDate = date
        if (date != null) {
            tvToDate.text = DateUtilities.getDateStringWithYear(date)
        } else {
            tvToDate.setText(R.string.search_field_time_any)
        }
    }

    private fun reset() {
        // The working copy is cleared before the location is set, so the clear does not wipe the
        // new location. Then the location is set to all mailboxes, and bindData redraws every
        // field from the cleared condition.
        mSearchCondition.clear()
        onChooseMailbox(MailboxInfo.ALL)
        bindData(mSearchCondition)
    }

    override fun onChooseMailbox(mailboxInfo: MailboxInfo) {
        mSearchCondition.setLocation(mailboxInfo.id)
        bindMailboxName()
    }

    override fun onSetLabels(toBeAddedList: List<Int>, toBeRemovedList: List<Int>) {
        // Additions are applied before removals. For example, [1, 2] with 3 added and 1 removed
        // gives [2, 3]. An id in both lists ends up removed.
        val newLabelIdList = ArrayList<Int>(mSearchCondition.labelIdList)
        newLabelIdList.addAll(toBeAddedList)
        newLabelIdList.removeAll(toBeRemovedList)
        mSearchCondition.setLabelIdList(newLabelIdList)
        bindLabelName()
    }

    companion object {
        fun newInstance(searchCondition: SearchCondition): AdvancedSearchOptionFragment {
            // The condition travels as the fragment arguments and is read back with fromBundle in
            // onCreate.
            return AdvancedSearchOptionFragment().apply { arguments = searchCondition.toBundle() }
        }
    }
}
