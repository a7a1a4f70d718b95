/*
 * Lets the user edit a date event's title, all-day flag, start and end, then saves it either to a
 * remote calendar through CalendarManager or hands it to the device calendar app with an
 * ACTION_EDIT intent. The event arrives as a Bundle argument and is kept in mDateEvent. Each edit
 * (picker callback or all-day toggle) changes that object and pushes it into a BehaviorSubject.
 * Two mapped streams, subscribed in onViewCreated, copy start and end into mStartDate and mEndDate
 * and refresh the text fields. In remote mode the calendar list is requested once per fragment
 * instance, and the content stays hidden until that request finishes.
 */
package com.zalvono.dsmail.fragments

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentEditDateEventBinding
import com.zalvono.dsmail.databinding.FragmentEditDateEventContentBinding
import com.zalvono.dsmail.ext.requireArgument
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.data.CalendarItem
import com.zalvono.dsmail.model.data.DateEvent
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.CalendarManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.WaitingAndDismissOnResultStatusHandler
import com.zalvono.dsmail.util.DateUtilities
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * The tag given when a picker is shown comes back in onPickDate or onPickTime and selects which
 * bound that callback changes.
 */
class EditDateEventFragment : BaseProgressDialogFragment(), DatePickerFragment.Callbacks, TimePickerFragment.Callbacks {

    @Inject
    lateinit var mAccountManager: AccountManager

    @Inject
    lateinit var mCalendarManager: CalendarManager

    /**
     * Set in onCreate from the arguments and then changed in place, so it must exist before any
     * picker callback or all-day change runs.
     */
    private lateinit var mDateEvent: DateEvent
    /**
     * Assigned only by the subscriptions in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mStartDate: Date
    private lateinit var mEndDate: Date
    /**
     * Set before the request is sent, so recreating the view never issues a second load.
     */
    private var mHasTryToLoadCalendar: Boolean = false
    /**
     * Kept so a recreated view can rebuild the spinner without reloading; null until a result
     * arrives.
     */
    private var mLoadedCalendars: Collection<CalendarItem>? = null
    /**
     * True from setContentView until onDestroyView; updateCalendarSpinner checks it because the
     * load result can arrive after the view is gone.
     */
    private var mIsViewCreated = false

    /**
     * Evaluated on first access in onViewCreated, after injection, and then fixed for the
     * fragment's life even if the default-calendar preference changes.
     */
    private val mIsSaveToSynoCalendar by lazy {
        val isSupportSynoCal = mAccountManager.isSupportSynoCalendar
        val defaultCalendar = PreferenceUtilities.getDefaultCalendar(requireContext())
        isSupportSynoCal && defaultCalendar.isForSynoCalendar()
    }

    /**
     * A BehaviorSubject replays its latest value, so subscribers added in onViewCreated get the
     * event seeded in onCreate at once, and so does each recreated view.
     */
    private val mSubjectDateEvent = BehaviorSubject.create<DateEvent>()
    /**
     * Both streams emit on every change to any part of the event, so each edit re-renders both the
     * start fields and the end fields.
     */
    private val mObservableDateStart: Observable<Date> = mSubjectDateEvent.map { it.dateStart }
    private val mObservableDateEnd: Observable<Date> = mSubjectDateEvent.map { it.dateEnd }
    private var mDisposableDateStart: Disposable? = null
    private var mDisposableDateEnd: Disposable? = null

    /**
     * The new value comes from DateUtilities.modifiedDate applied to the current bound and the
     * picked date. An unknown tag changes nothing but still re-emits the event.
     */
    override fun onPickDate(tag: String, date: Date) {
        when (tag) {
            DATE_TAG_FOR_START_DATE -> mDateEvent.dateStart = DateUtilities.modifiedDate(mDateEvent.dateStart, date)
            DATE_TAG_FOR_END_DATE -> mDateEvent.dateEnd = DateUtilities.modifiedDate(mDateEvent.dateEnd, date)
        }
        mSubjectDateEvent.onNext(mDateEvent)
    }

    /**
     * Like onPickDate, but merges the picked hour and minute through DateUtilities.modifiedTime.
     */
    override fun onPickTime(tag: String, hourOfDay: Int, minute: Int) {
        val timeOfDay = DateUtilities.TimeOfDay(hourOfDay, minute)
        when (tag) {
            DATE_TAG_FOR_START_TIME -> mDateEvent.dateStart = DateUtilities.modifiedTime(mDateEvent.dateStart, timeOfDay)
            DATE_TAG_FOR_END_TIME -> mDateEvent.dateEnd = DateUtilities.modifiedTime(mDateEvent.dateEnd, timeOfDay)
        }
        mSubjectDateEvent.onNext(mDateEvent)
    }

    private var _viewBinding: FragmentEditDateEventBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView has inflated the binding.
     */
    private val viewBinding get() = _viewBinding!!

    private val toolbar get() = viewBinding.toolbar

    private var _contentViewBinding: FragmentEditDateEventContentBinding? = null
    /**
     * Inflated separately in setContentView and attached through the base class, so it is valid
     * only after onViewCreated has called setContentView.
     */
    private val contentViewBinding get() = _contentViewBinding!!

    private val btnDateEventAdd get() = contentViewBinding.btnDateEventAdd
    private val btnDateEventCancel get() = contentViewBinding.btnDateEventCancel
    private val editDateEventBinding get() = contentViewBinding.editDateEvent
    private val etDateEventTitle get() = editDateEventBinding.etDateEventTitle
    private val layoutSaveToDestination get() = editDateEventBinding.layoutSaveToDestination
    private val spinnerSaveToDestination get() = editDateEventBinding.spinnerSaveToDestination
    private val ivStartDate get() = editDateEventBinding.ivStartDate
    private val ivStartTime get() = editDateEventBinding.ivStartTime
    private val ivEndDate get() = editDateEventBinding.ivEndDate
    private val ivEndTime get() = editDateEventBinding.ivEndTime
    private val etDateEventStartDate get() = editDateEventBinding.etDateEventStartDate
    private val etDateEventStartTime get() = editDateEventBinding.etDateEventStartTime
    private val etDateEventEndDate get() = editDateEventBinding.etDateEventEndDate
    private val etDateEventEndTime get() = editDateEventBinding.etDateEventEndTime
    private val checkBoxAllDay get() = editDateEventBinding.cbDateEventAllDay

    /**
     * When validation fails, a dialog is shown and the fragment stays open for correction.
     */
    private fun onClickAdd() {
        if (validateData()) {
            createCalendarEvent()
        }
    }

    private fun onClickCancel() {
        dismiss()
    }

    /**
     * Checking the box disables the four time controls. The event's own changeAllDay result is
     * then re-emitted so the shown times follow it.
     */
    private fun onChangeAllDay(isChecked: Boolean) {
        etDateEventStartTime.isEnabled = !isChecked
        ivStartTime.isEnabled = !isChecked
        etDateEventEndTime.isEnabled = !isChecked
        ivEndTime.isEnabled = !isChecked
        mDateEvent.changeAllDay(isChecked)
        mSubjectDateEvent.onNext(mDateEvent)
    }

    private fun onClickStartDateMore() {
        // The start picker gets no bounds, while the end picker passes mStartDate as its startDate
        // argument.
        DatePickerFragment.newInstance(
            DATE_TAG_FOR_START_DATE,
            mStartDate,
            startDate = null,
            endDate = null,
        ).showWithCheck(childFragmentManager, DATE_TAG_FOR_START_DATE)
    }

    private fun onClickEndDateMore() {
        DatePickerFragment.newInstance(
            DATE_TAG_FOR_END_DATE,
            mEndDate,
            mStartDate,
            endDate = null
        ).showWithCheck(childFragmentManager, DATE_TAG_FOR_END_DATE)
    }

    private fun onClickStartTimeMore() {
        // Hour and minute are read in the default time zone. For example, a start at 14:05 local
        // time opens the picker at 14 and 5.
        val calendar = Calendar.getInstance()
        calendar.time = mStartDate
        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        val minuteOfHour = calendar.get(Calendar.MINUTE)
        TimePickerFragment.newInstance(
            DATE_TAG_FOR_START_TIME,
            hourOfDay,
            minuteOfHour,
        ).showWithCheck(childFragmentManager, DATE_TAG_FOR_START_TIME)
    }

    private fun onClickEndTimeMore() {
        val calendar = Calendar.getInstance()
        calendar.time = mEndDate
        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        val minuteOfHour = calendar.get(Calendar.MINUTE)
        TimePickerFragment.newInstance(
            DATE_TAG_FOR_END_TIME,
            hourOfDay,
            minuteOfHour,
        ).showWithCheck(childFragmentManager, DATE_TAG_FOR_END_TIME)
    }

    /**
     * Builds a new event from the EditText title and the cached dates instead of reusing
     * mDateEvent, because title edits are held only in the view.
     */
    private fun getUserDateEvent(): DateEvent {
        return DateEvent(
            etDateEventTitle.text.toString(),
            checkBoxAllDay.isChecked,
            mStartDate,
            mEndDate
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The style must be set in onCreate, before the dialog and its view are created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)

        mDateEvent = requireArgument().let { DateEvent.fromBundle(it) }
        // Seeds the subject before any subscriber exists, so the first subscription in
        // onViewCreated renders this event straight away.
        mSubjectDateEvent.onNext(mDateEvent)
    }

    override fun setupFragmentComponent() {
        super.setupFragmentComponent()
        // Fills mAccountManager and mCalendarManager, which the lazy remote-mode flag and the load
        // and save paths need.
        userFragmentComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _viewBinding = FragmentEditDateEventBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    private fun setContentView() {
        _contentViewBinding = FragmentEditDateEventContentBinding.inflate(LayoutInflater.from(requireActivity()))
        setContentView(contentViewBinding.root)

        mIsViewCreated = true
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, because every content accessor below reads contentViewBinding.
        setContentView()
        setContentShown(false)
        // Listeners are attached before the checkbox is set, so an all-day event fires
        // onChangeAllDay here. That disables the time fields and calls changeAllDay(true). A false
        // value causes no change and so no callback.
        setupClickListener()

        toolbar.setSubtitle(if (mIsSaveToSynoCalendar) R.string.syno_calendar else R.string.local_calendar)

        etDateEventTitle.setText(mDateEvent.title)
        checkBoxAllDay.isChecked = mDateEvent.isAllDay

        // The BehaviorSubject emits its current value to a new subscriber at once, so mStartDate
        // and mEndDate are set before this method returns.
        mDisposableDateStart = mObservableDateStart.subscribe {
            mStartDate = it
            etDateEventStartDate.setText(DateUtilities.getDateStringWithYear(mStartDate))
            etDateEventStartTime.setText(DateUtilities.getTimeString(mStartDate))
        }
        mDisposableDateEnd = mObservableDateEnd.subscribe {
            mEndDate = it
            etDateEventEndDate.setText(DateUtilities.getDateStringWithYear(mEndDate))
            etDateEventEndTime.setText(DateUtilities.getTimeString(mEndDate))
        }

        if (mIsSaveToSynoCalendar) {
            layoutSaveToDestination.visibility = View.VISIBLE
            // On the first view the list is requested. A recreated view reuses the cached list, if
            // there is one, and shows the content.
            if (!mHasTryToLoadCalendar) {
                tryToLoadCalendars()
            } else {
                mLoadedCalendars?.let {
                    updateCalendarSpinner(it)
                    setContentShown(true)
                }
            }
        } else {
            setContentShown(true)
            layoutSaveToDestination.visibility = View.GONE
        }
    }

    private fun setupClickListener() {
        btnDateEventAdd.setOnClickListener { onClickAdd() }
        btnDateEventCancel.setOnClickListener { onClickCancel() }
        checkBoxAllDay.setOnCheckedChangeListener { _, isChecked -> onChangeAllDay(isChecked) }
        ivStartDate.setOnClickListener { onClickStartDateMore() }
        ivEndDate.setOnClickListener { onClickEndDateMore() }
        ivStartTime.setOnClickListener { onClickStartTimeMore() }
        ivEndTime.setOnClickListener { onClickEndTimeMore() }
    }

    override fun onDestroyView() {
        mIsViewCreated = false
        // Disposed so the lambdas stop writing to the views of a destroyed layout.
        mDisposableDateStart?.dispose()
        mDisposableDateStart = null
        mDisposableDateEnd?.dispose()
        mDisposableDateEnd = null
        super.onDestroyView()
    }

    private fun tryToLoadCalendars() {
        mHasTryToLoadCalendar = true
        // Handles three outcomes. An empty list is cached but shows the failure dialog. A
        // non-empty list fills the spinner only while the fragment is added. onPostFinally reveals
        // the content in every case.
        mCalendarManager.requestToLoadCalendarList(object : SimpleWorkStatusHandler<Collection<CalendarItem>>() {
            override fun onPostResult(calendarItems: Collection<CalendarItem>) {
                super.onPostResult(calendarItems)
                mLoadedCalendars = calendarItems
                if (calendarItems.isEmpty()) {
                    showCalendarLoadFail()
                } else {
                    if (isAdded) {
                        updateCalendarSpinner(calendarItems)
                    }
                }
            }

            override fun onPostException(exception: Exception) {
                super.onPostException(exception)
                showCalendarLoadFail()
            }

            override fun onPostFinally() {
                super.onPostFinally()
                setContentShown(true)
            }
        })
    }

    /**
     * Both OK and cancelling the alert dismiss this fragment as well. Nothing is shown when the
     * fragment is detached.
     */
    private fun showCalendarLoadFail() {
        val context = context
        if (context != null && isAdded) {
            val dialog = AlertUtil.provideBuilder(context)
                .setTitle(R.string.error)
                .setMessage(R.string.error_calendar_load_fail)
                .setPositiveButton(R.string.str_ok) { _, _ -> dismiss() }
                .setOnCancelListener { dismiss() }
                .create()
            dialog.show()
        }
    }

    private fun updateCalendarSpinner(calendars: Collection<CalendarItem>) {
        if (!mIsViewCreated) {
            return
        }

        val context = context ?: return

        // Only writable calendars are listed. If none are writable, the spinner is empty,
        // selectedItem is null, and createCalendarEvent falls back to the local path.
        val writableCalendars: List<RemoteDisplayCalendarItem> = calendars.filter {
            it.isWritable
        }.map {
            RemoteDisplayCalendarItem(it)
        }

        val adapter: ArrayAdapter<RemoteDisplayCalendarItem> = ArrayAdapter(context, R.layout.calendar_spinner_item, writableCalendars.toTypedArray())
        spinnerSaveToDestination.adapter = adapter
    }

    private fun validateData(): Boolean {
        val context = context ?: return false

        // Checks only for zero length, so a title of spaces passes.
        if (TextUtils.isEmpty(etDateEventTitle.text.toString())) {
            val dialog = AlertUtil.provideBuilder(context)
                .setTitle(R.string.error)
                .setMessage(R.string.warn_calendar_title_empty)
                .setPositiveButton(R.string.str_ok, null)
                .create()
            dialog.show()
            return false
        }
        return true
    }

    private fun createCalendarEvent() {
        // Null when the spinner is empty or hidden.
        val destination = spinnerSaveToDestination.selectedItem
        val dateEvent = getUserDateEvent()

        // Remote saving needs both remote mode and a spinner selection of the wrapper type;
        // otherwise the local intent is used, even in remote mode.
        if (mIsSaveToSynoCalendar && destination is RemoteDisplayCalendarItem) {
            createCalendarEventOnRemote(dateEvent, destination.calendarItem)
        } else {
            createCalendarEventOnLocal(dateEvent)
        }
    }

    private fun createCalendarEventOnRemote(dateEvent: DateEvent, calendarItem: CalendarItem) {
        mCalendarManager.requestToSaveCalendarItem(dateEvent, calendarItem, object : WaitingAndDismissOnResultStatusHandler<Unit>(this) {
            override fun onPostResult(result: Unit) {
                super.onPostResult(result)
                showToast()
            }

            private fun showToast() {
                // The toast is skipped if the fragment has lost its context; the destination name
                // is always the syno_calendar string.
                val context = this@EditDateEventFragment.context ?: return
                val destinationName = context.getString(R.string.syno_calendar)
                val successMessage = context.getString(R.string.msg_cal_event_created, destinationName)
                Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun createCalendarEventOnLocal(dateEvent: DateEvent) {
        val dateStart = dateEvent.dateStart
        val dateEnd = dateEvent.dateEnd
        val allDay = dateEvent.isAllDay
        val title = dateEvent.title

        // The event is not saved here. Start and end go as epoch milliseconds to whichever
        // calendar app handles the intent, and this dialog closes once that app is launched.
        val intent = Intent(Intent.ACTION_EDIT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(CalendarContract.Events.TITLE, title)
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateStart.time)
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dateEnd.time)
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay)
        startActivity(intent)
        dismiss()
    }

    // Spinner entry that shows the calendar's display name.
    private class RemoteDisplayCalendarItem(val calendarItem: CalendarItem) {
        override fun toString(): String {
            return calendarItem.displayName
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(dateEvent: DateEvent): EditDateEventFragment {
            return EditDateEventFragment().apply {
                // Written with toBundle and read back with DateEvent.fromBundle in onCreate.
                arguments = dateEvent.toBundle()
            }
        }

        /**
         * Each tag names the picker in the child FragmentManager and also tells the callbacks
         * which bound to change.
         */
        const val DATE_TAG_FOR_START_DATE = "start_date"
        const val DATE_TAG_FOR_END_DATE = "end_date"
        const val DATE_TAG_FOR_START_TIME = "start_time"
        const val DATE_TAG_FOR_END_TIME = "end_time"

        const val EVENT_TITLE = "title"
    }
}
