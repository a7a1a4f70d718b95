/*
 * Lets the user edit a simple dated event (title, all-day flag, start and end) in a dialog
 * fragment, then either saves it to a writable remote calendar picked from a spinner or opens the
 * device calendar app's editor through an intent. The event from the arguments is held in one
 * mutable SimpleDateEvent. The all-day checkbox and the date and time picker callbacks change it
 * and push it into a BehaviorSubject, whose start and end projections refresh the cached dates and
 * the text fields. These subscriptions are made in onViewCreated and disposed in onDestroyView.
 * When remote saving applies, the content stays hidden until the calendar list request finishes.
 */
package com.zalvono.dsmail.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.zalvono.dsmail.R
import com.zalvono.dsmail.databinding.FragmentEditDateEventBinding
import com.zalvono.dsmail.databinding.FragmentEditDateEventContentBinding
import com.zalvono.dsmail.ext.requireArgument
import com.zalvono.dsmail.ext.showWithCheck
import com.zalvono.dsmail.model.calendar.data.CalendarItem
import com.zalvono.dsmail.model.calendar.data.SimpleDateEvent
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.WaitingAndDismissOnResultStatusHandler
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.request.CalendarRequestHelper
import com.zalvono.dsmail.util.time.DateUtilities
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class EditSimpleDateEventFragment : BaseProgressDialogFragment(),
		DatePickerFragment.Callbacks,
		TimePickerFragment.Callbacks {
	@Inject
	lateinit var mAccountManager: AccountManager

	/**
	 * Lazy, so the injected mAccountManager is read only on first access, in onViewCreated; the
	 * result then stays fixed for the fragment's life.
	 */
	private val mIsSaveToSynoCalendar by lazy {
		mAccountManager.isSupportSynoCalendar && PreferenceUtilities.getDefaultCalendar().isForSynoCalendar()
	}

	private lateinit var mSimpleDateEvent: SimpleDateEvent

	/**
	 * Assigned only inside the subscriptions in onViewCreated. Because a BehaviorSubject replays
	 * its latest value to each new subscriber, both dates are set as soon as subscribe runs.
	 * Reading them earlier throws UninitializedPropertyAccessException.
	 */
	private lateinit var mEndDate: Date
	private lateinit var mStartDate: Date

	/**
	 * Every onNext passes the same mutable instance, so the mapped start and end observables
	 * re-read the current dates on each emission.
	 */
	private val mSubjectSimpleDateEvent: BehaviorSubject<SimpleDateEvent> = BehaviorSubject.create()
	private val mObservableDateStart: Observable<Date> = mSubjectSimpleDateEvent.map(SimpleDateEvent::dateStart)
	private val mObservableDateEnd: Observable<Date> = mSubjectSimpleDateEvent.map(SimpleDateEvent::dateEnd)

	private var _viewBinding: FragmentEditDateEventBinding? = null
	private var _contentViewBinding: FragmentEditDateEventContentBinding? = null

	private val viewBinding get() = checkNotNull(_viewBinding)

	private val toolbar: Toolbar
		get() {
			return viewBinding.toolbar
		}

	/**
	 * Inflated in setContentView during onViewCreated; every control getter below goes through it,
	 * so they throw if used before then.
	 */
	private val contentViewBinding get() = checkNotNull(_contentViewBinding)

	private val btnDateEventAdd
		get() = contentViewBinding.btnDateEventAdd
	private val btnDateEventCancel
		get() = contentViewBinding.btnDateEventCancel

	private val editDateEventBinding
		get() = contentViewBinding.editDateEvent

	private val etDateEventTitle
		get() = editDateEventBinding.etDateEventTitle
	private val layoutSaveToDestination
		get() = editDateEventBinding.layoutSaveToDestination
	private val spinnerSaveToDestination
		get() = editDateEventBinding.spinnerSaveToDestination

	private val ivStartDate
		get() = editDateEventBinding.ivStartDate
	private val ivStartTime
		get() = editDateEventBinding.ivStartTime
	private val ivEndDate
		get() = editDateEventBinding.ivEndDate
	private val ivEndTime
		get() = editDateEventBinding.ivEndTime

	private val etDateEventStartDate
		get() = editDateEventBinding.etDateEventStartDate
	private val etDateEventStartTime
		get() = editDateEventBinding.etDateEventStartTime
	private val etDateEventEndDate
		get() = editDateEventBinding.etDateEventEndDate
	private val etDateEventEndTime
		get() = editDateEventBinding.etDateEventEndTime

	private val checkBoxAllDay
		get() = editDateEventBinding.cbDateEventAllDay

	/**
	 * validateData shows its own alert when it fails, so nothing else is done here in that case.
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
	 * An all-day event needs no time of day, so the time fields and their icons are disabled.
	 * Re-emitting the event refreshes the date and time text after changeAllDay.
	 */
	private fun onChangeAllDay(isChecked: Boolean) {
		etDateEventStartTime.isEnabled = !isChecked
		ivStartTime.isEnabled = !isChecked
		etDateEventEndTime.isEnabled = !isChecked
		ivEndTime.isEnabled = !isChecked
		mSimpleDateEvent.changeAllDay(isChecked)
		mSubjectSimpleDateEvent.onNext(mSimpleDateEvent)
	}

	private fun onClickStartDateMore() {
		DatePickerFragment.newInstance(
			TAG_FRAGMENT_START_DATE,
			mStartDate, null, null
		).showWithCheck(childFragmentManager, TAG_FRAGMENT_START_DATE)
	}

	private fun onClickEndDateMore() {
		DatePickerFragment.newInstance(
			TAG_FRAGMENT_END_DATE,
			mEndDate, mStartDate, null
		).showWithCheck(childFragmentManager, TAG_FRAGMENT_END_DATE)
	}

	private fun onClickStartTimeMore() {
		// Preselects the picker at the start's hour and minute in the default time zone;
		// HOUR_OF_DAY is 24-hour, so 2:30 PM gives 14 and 30.
		val calendar = Calendar.getInstance()
		calendar.time = mStartDate
		val hour = calendar[Calendar.HOUR_OF_DAY]
		val minute = calendar[Calendar.MINUTE]
		TimePickerFragment.newInstance(
			TAG_FRAGMENT_START_TIME,
			hour,
			minute
		).showWithCheck(childFragmentManager, TAG_FRAGMENT_START_TIME)
	}

	private fun onClickEndTimeMore() {
		val calendar = Calendar.getInstance()
		calendar.time = mEndDate
		val hour = calendar[Calendar.HOUR_OF_DAY]
		val minute = calendar[Calendar.MINUTE]
		TimePickerFragment.newInstance(
			TAG_FRAGMENT_END_TIME,
			hour,
			minute
		).showWithCheck(childFragmentManager, TAG_FRAGMENT_END_TIME)
	}

	/**
	 * Builds a fresh event from the current title text, the checkbox and the cached dates, rather
	 * than reading the title stored in mSimpleDateEvent.
	 */
	private val userDateEvent: SimpleDateEvent
		get() {
			val title = etDateEventTitle.text.toString()
			val isAllDay = checkBoxAllDay.isChecked
			return SimpleDateEvent(title, isAllDay, mStartDate, mEndDate)
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, R.style.DialogWhenLargeTheme_Base)

		val bundleArg = requireArgument()

		// Reverses the toBundle call in newInstance. The arguments survive fragment recreation, so
		// the event is rebuilt each time onCreate runs.
		mSimpleDateEvent = SimpleDateEvent.fromBundle(bundleArg)

		// Emitted now so the subscriptions made later in onViewCreated receive it through replay.
		mSubjectSimpleDateEvent.onNext(mSimpleDateEvent)
	}

	override fun setupFragmentComponent() {
		super.setupFragmentComponent()
		userFragmentComponent.inject(this)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_viewBinding = FragmentEditDateEventBinding.inflate(inflater, container, false)
		return viewBinding.root
	}

	private var mIsViewCreated: Boolean = false

	private fun setContentView() {
		// mIsViewCreated marks that the content views exist; updateCalendarSpinner checks it
		// before touching the spinner.
		_contentViewBinding = FragmentEditDateEventContentBinding.inflate(LayoutInflater.from(requireActivity()), null, false)
		setContentView(contentViewBinding.root)

		mIsViewCreated = true
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		setContentView()
		// Content stays hidden until the calendar request finishes, or is shown at once below when
		// saving locally.
		setContentShown(false)
		setupClickListener()

		val subTitle = if (mIsSaveToSynoCalendar) R.string.syno_calendar else R.string.local_calendar
		toolbar.setSubtitle(subTitle)

		etDateEventTitle.setText(mSimpleDateEvent.title)
		// The change listener is already attached, and it fires only when the value changes. An
		// all-day event therefore runs onChangeAllDay here, which disables the time fields and
		// emits again.
		checkBoxAllDay.isChecked = mSimpleDateEvent.isAllDay

		// Fires immediately with the replayed event, then on every later edit.
		mDisposableDateStart = mObservableDateStart.subscribe { date ->
			mStartDate = date
			etDateEventStartDate.setText(DateUtilities.getDateStringWithYear(mStartDate))
			etDateEventStartTime.setText(DateUtilities.getTimeString(mStartDate))
		}

		mDisposableDateEnd = mObservableDateEnd.subscribe { date ->
			mEndDate = date
			etDateEventEndDate.setText(DateUtilities.getDateStringWithYear(mEndDate))
			etDateEventEndTime.setText(DateUtilities.getTimeString(mEndDate))
		}

		if (mIsSaveToSynoCalendar) {
			layoutSaveToDestination.visibility = View.VISIBLE
			// The flag is a fragment field, not a view field, so it survives view recreation and
			// the list request is sent at most once per fragment instance.
			if (!mHasTryToLoadCalendar) {
				tryToLoadCalendars()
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

	private var mDisposableDateStart: Disposable? = null
	private var mDisposableDateEnd: Disposable? = null

	/**
	 * Disposing stops later picker results from writing into views that no longer exist.
	 */
	override fun onDestroyView() {
		mIsViewCreated = false

		mDisposableDateStart?.dispose()
		mDisposableDateStart = null

		mDisposableDateEnd?.dispose()
		mDisposableDateEnd = null

		super.onDestroyView()
	}

	private var mHasTryToLoadCalendar: Boolean = false

	private fun tryToLoadCalendars() {
		mHasTryToLoadCalendar = true

		CalendarRequestHelper.requestToLoadCalendarList(
			object : SimpleWorkStatusHandler<Collection<CalendarItem>>() {
				override fun onPostResult(calendarItems: Collection<CalendarItem>) {
					super.onPostResult(calendarItems)
					// An empty list is treated like a failure and shows the alert, which closes
					// this dialog.
					if (calendarItems.isEmpty()) {
						showCalendarLoadFail()
					} else {
						// The result arrives asynchronously, so the fragment may already have been
						// removed.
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
					// Runs after both success and failure, so the content is revealed either way.
					setContentShown(true)
				}
			})
	}

	private fun showCalendarLoadFail() {
		// Both the OK button and cancelling the alert also dismiss this fragment.
		val context = context ?: return

		if (isAdded) {
			val builder = AlertUtil
					.provideBuilder(context)
					.setTitle(R.string.error)
					.setMessage(R.string.error_calendar_load_fail)
					.setPositiveButton(R.string.str_ok) { _, _ ->
						dismiss()
					}
					.setOnCancelListener {
						dismiss()
					}

			val alertDialog = builder.create()
			alertDialog.show()
		}
	}

	// Only writable calendars are offered as save destinations
	private fun updateCalendarSpinner(calendars: Collection<CalendarItem>) {
		if (!mIsViewCreated) return

		val context = context ?: return

		// The wrapper's toString lets ArrayAdapter show each calendar's displayName. If no
		// calendar is writable, the adapter is empty and the spinner has no selection.
		val arrayAdapter = calendars
			.filter { it.isWritable }
			.map { RemoteDisplayCalendarItem(it) }
			.toTypedArray()
			.let { ArrayAdapter(context, R.layout.calendar_spinner_item, it) }

		spinnerSaveToDestination.setAdapter(arrayAdapter)
	}

	private fun validateData(): Boolean {
		val context = context ?: return false

		// Only an empty title is rejected. A whitespace-only title passes, and the order of the
		// start and end dates is not checked.
		if (TextUtils.isEmpty(etDateEventTitle.text.toString())) {
			val alertDialogBuilder = AlertUtil.provideBuilder(context)
			alertDialogBuilder.setTitle(R.string.error)
			alertDialogBuilder.setMessage(R.string.warn_calendar_title_empty)
			alertDialogBuilder.setPositiveButton(R.string.str_ok, null)

			alertDialogBuilder.create().show()

			return false
		}

		return true
	}

	private fun createCalendarEvent() {
		val selectedItem = spinnerSaveToDestination.selectedItem
		val dateEvent = userDateEvent
		// Falls back to the local intent whenever remote saving is off or the spinner has no
		// selection. For example, an empty spinner gives a null selectedItem.
		if (mIsSaveToSynoCalendar && selectedItem is RemoteDisplayCalendarItem) {
			createCalendarEventOnRemote(dateEvent, selectedItem.calendarItem)
		} else {
			createCalendarEventOnLocal(dateEvent)
		}
	}

	private fun createCalendarEventOnRemote(simpleDateEvent: SimpleDateEvent, calendarItem: CalendarItem) {
		// The success toast is added on top of the base handler's own behaviour for the save
		// request.
		val handler = object : WaitingAndDismissOnResultStatusHandler<Unit>(this@EditSimpleDateEventFragment) {

			override fun onPostResult(result: Unit) {
				super.onPostResult(result)
				showToast()

			}

			private fun showToast() {
				val context = context ?: return
				val text = context.getString(R.string.msg_cal_event_created, context.getString(R.string.syno_calendar))
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
			}
		}
		CalendarRequestHelper.requestToSaveSimpleEvent(simpleDateEvent, calendarItem, handler)
	}

	private fun createCalendarEventOnLocal(simpleDateEvent: SimpleDateEvent) {
		val dateStart = simpleDateEvent.dateStart
		val dateEnd = simpleDateEvent.dateEnd
		val isAllDay = simpleDateEvent.isAllDay
		val eventTitle = simpleDateEvent.title

		// ACTION_EDIT with the event item MIME type opens a calendar app's event editor prefilled
		// from the extras. Times are passed as epoch milliseconds from Date.time.
		val intent = Intent(Intent.ACTION_EDIT).apply {
			type = "vnd.android.cursor.item/event"
			putExtra(EVENT_TITLE, eventTitle)
			putExtra(EVENT_BEGIN_TIME, dateStart.time)
			putExtra(EVENT_END_TIME, dateEnd.time)
			putExtra(EVENT_ALL_DAY, isAllDay)
		}
		// startActivity throws ActivityNotFoundException if no installed app handles this intent.
		startActivity(intent)

		dismiss()
	}

	private class RemoteDisplayCalendarItem(val calendarItem: CalendarItem) {
		override fun toString(): String {
			return calendarItem.displayName
		}
	}

	/**
	 * The tag is the one given when the picker was shown, so it selects start or end. An unmatched
	 * tag leaves the event unchanged but still re-emits it.
	 */
	override fun onPickDate(tag: String, date: Date) {
		when (tag) {
			TAG_FRAGMENT_START_DATE -> mSimpleDateEvent.dateStart = DateUtilities.modifiedDate(mSimpleDateEvent.dateStart, date)
			TAG_FRAGMENT_END_DATE -> mSimpleDateEvent.dateEnd = DateUtilities.modifiedDate(mSimpleDateEvent.dateEnd, date)
		}
		mSubjectSimpleDateEvent.onNext(mSimpleDateEvent)
	}

	override fun onPickTime(tag: String, hourOfDay: Int, minute: Int) {
		// The chosen hour and minute are merged into the existing start or end date by
		// DateUtilities.modifiedTime.
		val timeOfDay = DateUtilities.TimeOfDay(hourOfDay, minute)
		when (tag) {
			TAG_FRAGMENT_START_TIME -> mSimpleDateEvent.dateStart = DateUtilities.modifiedTime(mSimpleDateEvent.dateStart, timeOfDay)
			TAG_FRAGMENT_END_TIME -> mSimpleDateEvent.dateEnd = DateUtilities.modifiedTime(mSimpleDateEvent.dateEnd, timeOfDay)
		}
		mSubjectSimpleDateEvent.onNext(mSimpleDateEvent)
	}

	companion object {
		@JvmStatic
		fun newInstance(simpleDateEvent: SimpleDateEvent): EditSimpleDateEventFragment {
			val instance = EditSimpleDateEventFragment()
			// The event travels in the arguments so that onCreate can rebuild it after the system
			// recreates the fragment.
			instance.arguments = simpleDateEvent.toBundle()
			return instance
		}

		/**
		 * Used both as the picker fragment tags and as the tags the callbacks switch on, so each
		 * pair must stay equal.
		 */
		private const val TAG_FRAGMENT_START_DATE = "start_date"
		private const val TAG_FRAGMENT_END_DATE = "end_date"
		private const val TAG_FRAGMENT_START_TIME = "start_time"
		private const val TAG_FRAGMENT_END_TIME = "end_time"

		/**
		 * These keys match the extra names that Android's CalendarContract defines for the event
		 * insert and edit intents.
		 */
		private const val EVENT_BEGIN_TIME = "beginTime"
		private const val EVENT_END_TIME = "endTime"
		private const val EVENT_ALL_DAY = "allDay"
		const val EVENT_TITLE = "title"
	}
}
