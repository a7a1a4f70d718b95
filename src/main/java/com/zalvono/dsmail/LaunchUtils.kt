/*
 * Builds the Intents that open the app from the launcher, from notifications, for mail navigation
 * and for cancelling a delayed send, and reads their extras back on the receiving side. Every
 * extra is keyed by a private constant here, so the put and get methods in this object must stay
 * matched. Mail intents carry the view-mail action and calendar intents the view-calendar action,
 * and each builder sets the package and an explicit activity class. getActionFromIntent checks for
 * an account switch first, then the action. Readers fall back to -1, 0, false, null or an empty
 * bundle when an extra is absent.
 */
package com.zalvono.dsmail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalvono.dsmail.activities.MainActivity
import com.zalvono.dsmail.activities.NotificationLaunchActivity
import com.zalvono.dsmail.activities.SplashActivity
import com.zalvono.dsmail.model.calendar.data.CalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.data.CalendarInviteEventIdentify
import com.zalvono.dsmail.model.calendar.data.IfCalendarDateTimeIdentify
import com.zalvono.dsmail.model.calendar.notify.CalendarAlarmIdentifyInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarEventNonAlarmNotifyInfo
import com.zalvono.dsmail.model.calendar.notify.CalendarNonEventNotifyInfo
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import java.time.LocalDate

object LaunchUtils {
	/**
	 * containsViewMailAction and containsViewCalendarAction compare only these strings, so
	 * changing one changes how getActionFromIntent classifies intents.
	 */
	private const val LAUNCH_ACTION__VIEW_MAIL = "com.zalvono.dsmail.action.VIEW_MAIL"
	private const val LAUNCH_ACTION__VIEW_CALENDAR = "com.zalvono.dsmail.action.VIEW_CALENDAR"

	/**
	 * Each key is written by a builder and read by a getter below; renaming only one side makes
	 * the getter return its default.
	 */
	private const val LAUNCH_PARAM__NAVIGATION_MAIL_INFO = "navigation_mail_info"
	private const val LAUNCH_PARAM__DS_ACCOUNT_ID = "ds_account_id"

	private const val LAUNCH_PARAM__DRAFT_ID = "draft_id"
	private const val LAUNCH_PARAM__MAILBOX_ID = "mailbox_id"
	private const val LAUNCH_PARAM__ENABLE_ENCRYPTION = "enable_encryption"
	private const val LAUNCH_PARAM__ENABLE_SIGNATURE = "enable_signature"

	private const val LAUNCH_PARAM__CALENDAR_DATE_TIME_IDENTIFY = "calendar_date_time_identify"
	private const val LAUNCH_PARAM__CALENDAR_INVITE_EVENT_IDENTIFY = "calendar_invite_event_identify"
	private const val LAUNCH_PARAM__DATE = "date"

	fun getLaunchIntent(context: Context): Intent =
		Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            setPackage(context.packageName)
            // The explicit class decides the target; the action and category only describe the
            // intent.
            setClass(context, SplashActivity::class.java)
        }

	@JvmOverloads
	fun getLaunchMailIntent(context: Context, bundle: Bundle, fromNotification: Boolean = true): Intent {
		// The default, true, routes through NotificationLaunchActivity, while false opens
		// MainActivity directly.
		val activityClass = if (fromNotification) NotificationLaunchActivity::class.java else MainActivity::class.java
		return Intent(LAUNCH_ACTION__VIEW_MAIL).apply {
			setPackage(context.packageName)
			setClass(context, activityClass)
			// putExtras copies the bundle's keys as top-level extras, which is why getters read
			// them with intent.getStringExtra and similar calls rather than through a nested
			// bundle.
			putExtras(bundle)
		}
	}

	fun getLaunchMailIntent(
		context: Context,
		navigationMailInfo: NavigationMailInfo,
		dsAccountId: String,
	) = getLaunchMailIntent(
		context,
		bundle = Bundle().apply {
			putString(LAUNCH_PARAM__DS_ACCOUNT_ID, dsAccountId)
			// Navigation info is stored as a nested bundle, and parseNavigationMailInfo reads it
			// back with getBundleExtra.
			putBundle(LAUNCH_PARAM__NAVIGATION_MAIL_INFO, navigationMailInfo.toBundle())
		},
	)

	/**
	 * Launches [MainActivity] directly with the mail to navigate to.
	 */
	fun getLaunchSourceMailIntent(
		context: Context,
		navigationMailInfo: NavigationMailInfo,
	) = getLaunchMailIntent(
		context,
		bundle = Bundle().apply {
			// No account id is written, so getRecordForLogin returns null for this intent and no
			// account switch is produced.
			putBundle(LAUNCH_PARAM__NAVIGATION_MAIL_INFO, navigationMailInfo.toBundle())
		},
		fromNotification = false,
	)

	fun getLaunchCalendarIntent(
		context: Context,
		calendarAlarmInfo: CalendarAlarmIdentifyInfo,
	) = getLaunchCalendarIntent(
		context,
		bundle = Bundle().also {
			it.putString(LAUNCH_PARAM__DS_ACCOUNT_ID, calendarAlarmInfo.dsAccountId)
			it.putBundle(LAUNCH_PARAM__CALENDAR_DATE_TIME_IDENTIFY, calendarAlarmInfo.toCalendarDateTimeIdentifyBundle())
		},
	)

	fun getLaunchCalendarIntent(
		context: Context,
		notifyInfo: CalendarEventNonAlarmNotifyInfo,
	) = getLaunchCalendarIntent(
		context,
		bundle = Bundle().also {
			it.putString(LAUNCH_PARAM__DS_ACCOUNT_ID, notifyInfo.dsAccountId)

			// A local event id takes priority over an invite icalUid. If both are null, only the
			// account id is written and the calendar opens with no target event, so
			// parseCalendarStart returns null.
			if (notifyInfo.id != null) {
				it.putBundle(
					LAUNCH_PARAM__CALENDAR_DATE_TIME_IDENTIFY,
					CalendarDateTimeIdentify(
						id = notifyInfo.id,
						recurrenceId = notifyInfo.recurrenceId,
						epochSecondStart = notifyInfo.epochSecondStart,
					).toCalendarDateTimeIdentifyBundle(),
				)
			} else if (notifyInfo.icalUid != null) {
				it.putBundle(
					LAUNCH_PARAM__CALENDAR_INVITE_EVENT_IDENTIFY,
					CalendarInviteEventIdentify(
						icalUid = notifyInfo.icalUid,
						recurrenceId = notifyInfo.recurrenceId,
						mainEpochSecondStart = notifyInfo.epochSecondStart,
					).toBundle(),
				)
			}
		},
	)

	fun getLaunchCalendarIntent(
		context: Context,
		notifyInfo: CalendarNonEventNotifyInfo,
	) = getLaunchCalendarIntent(
		context,
		bundle = Bundle().also {
			it.putString(LAUNCH_PARAM__DS_ACCOUNT_ID, notifyInfo.dsAccountId)
		},
	)

	fun getLaunchCalendarIntentForToday(
		context: Context,
		dsAccountId: String,
	) = getLaunchCalendarIntent(
		context,
		bundle = Bundle().also {
			it.putString(LAUNCH_PARAM__DS_ACCOUNT_ID, dsAccountId)
			// The date is taken when the intent is built, not when it is opened.
			// parseCalendarStart uses it only when no date-time identify is present, and this
			// builder never writes one.
			it.putSerializable(LAUNCH_PARAM__DATE, LocalDate.now())
		},
	)

	private fun getLaunchCalendarIntent(
		context: Context,
		bundle: Bundle,
	) = Intent(LAUNCH_ACTION__VIEW_CALENDAR).apply {
		setPackage(context.packageName)
		setClass(context, NotificationLaunchActivity::class.java)
		putExtras(bundle)
	}

	fun getCancelDelaySendIntent(context: Context, draftId: Long, mailboxId: Int, isEnableEncryption: Boolean, isEnableSignature: Boolean): Intent =
		Intent(LAUNCH_ACTION__VIEW_MAIL).apply {
            setPackage(context.packageName)
            // Unlike the notification builders, this opens MainActivity directly.
            this.setClass(context, MainActivity::class.java)

            // These four extras are read back by getDraftId, getMailboxId, getEnableEncryption and
            // getEnableSignature.
            putExtra(LAUNCH_PARAM__DRAFT_ID, draftId)
            putExtra(LAUNCH_PARAM__MAILBOX_ID, mailboxId)
            putExtra(LAUNCH_PARAM__ENABLE_ENCRYPTION, isEnableEncryption)
            putExtra(LAUNCH_PARAM__ENABLE_SIGNATURE, isEnableSignature)
        }

	fun generateBundle(mailboxId: Int): Bundle =
		Bundle().apply {
            // If this bundle is added as an intent's extras, getMailboxId reads the value back.
            putInt(LAUNCH_PARAM__MAILBOX_ID, mailboxId)
        }

	@JvmStatic
	fun getDsAccountId(intent: Intent) = intent.getStringExtra(LAUNCH_PARAM__DS_ACCOUNT_ID)

	@JvmStatic
	fun removeDsAccountId(intent: Intent) = intent.also {
		// The same intent is changed and returned. Without the account id, getRecordForLogin
		// returns null, so getActionFromIntent falls through to the mail or calendar action.
		it.removeExtra(LAUNCH_PARAM__DS_ACCOUNT_ID)
	}

	private fun containsViewMailAction(intent: Intent) = intent.action == LAUNCH_ACTION__VIEW_MAIL

	private fun containsViewCalendarAction(intent: Intent) = intent.action == LAUNCH_ACTION__VIEW_CALENDAR

	@JvmStatic
	fun containsNavigationMailInfo(intent: Intent) = intent.hasExtra(LAUNCH_PARAM__NAVIGATION_MAIL_INFO)

	@JvmStatic
	fun containsMailboxInfo(intent: Intent) = intent.hasExtra(LAUNCH_PARAM__MAILBOX_ID)

	@JvmStatic
	fun containsDraftId(intent: Intent) = intent.hasExtra(LAUNCH_PARAM__DRAFT_ID)

	@JvmStatic
	fun parseNavigationMailInfo(intent: Intent): NavigationMailInfo {
		// A missing extra gives a NavigationMailInfo built from an empty bundle, not null;
		// containsNavigationMailInfo tells absence apart.
		val bundle: Bundle = intent.getBundleExtra(LAUNCH_PARAM__NAVIGATION_MAIL_INFO) ?: Bundle()
		return NavigationMailInfo.fromBundle(bundle)
	}

	@JvmStatic
	fun getMailboxId(intent: Intent) = intent.getIntExtra(LAUNCH_PARAM__MAILBOX_ID, -1)

	@JvmStatic
	fun getDraftId(intent: Intent) = intent.getLongExtra(LAUNCH_PARAM__DRAFT_ID, 0)

	@JvmStatic
	fun getEnableEncryption(intent: Intent) = intent.getBooleanExtra(LAUNCH_PARAM__ENABLE_ENCRYPTION, false)

	@JvmStatic
	fun getEnableSignature(intent: Intent) = intent.getBooleanExtra(LAUNCH_PARAM__ENABLE_SIGNATURE, false)

	@JvmStatic
	fun getCalendarDateTimeIdentify(intent: Intent): IfCalendarDateTimeIdentify? =
		intent.getBundleExtra(LAUNCH_PARAM__CALENDAR_DATE_TIME_IDENTIFY)?.let { bundle ->
			CalendarDateTimeIdentify.fromBundle(bundle)
		}

	@JvmStatic
	fun getCalendarInvitedEventIdentify(intent: Intent) =
		intent.getBundleExtra(LAUNCH_PARAM__CALENDAR_INVITE_EVENT_IDENTIFY)?.let { bundle ->
			CalendarInviteEventIdentify.fromBundle(bundle)
		}

	/**
	 * Can be the date that user wants instead of event start date.
	 */
	@JvmStatic
	fun getDate(intent: Intent): LocalDate? = intent.getSerializableExtra(LAUNCH_PARAM__DATE) as? LocalDate

	/**
	 * Event identify takes priority over the user selected date.
	 */
	@JvmStatic
	fun parseCalendarStart(intent: Intent): LocalDate? {
		val identify = getCalendarDateTimeIdentify(intent)
		// For example, an identify that starts at 2 p.m. on the 5th gives the 5th even if a
		// different date extra is present; with no identify, the date extra is returned, or null.
		return with(IfCalendarDateTimeIdentify) { identify?.startDateTime }?.toLocalDate()
			?: getDate(intent)
	}

	fun getRecordForLogin(intent: Intent, context: Context): HistoryRecord? {
		// Any action other than view-calendar, including none, is checked against the mail
		// package.
		val packageName = if (containsViewCalendarAction(intent)) {
			NotificationType.CALENDAR.packageName
		} else {
			NotificationType.MAIL.packageName
		}
		// Without an account id, there is nothing to switch to.
		val dsAccountId = getDsAccountId(intent) ?: return null
		// No record is returned when the intent's account is already current for that package, so
		// the caller stays on the current account.
		return if (PushRecordHelper.isCurrentAccount(dsAccountId, packageName)) {
			null
		} else {
			getRecordForAccount(dsAccountId, context, packageName)
		}
	}

	fun getRecordForAccount(
		dsAccountId: String,
		context: Context,
		packageName: String,
	): HistoryRecord? = ShareHistoryManager.getInstance(context)
		.let { historyManager ->
			PushRecordHelper.getRecordHashToSwitch(dsAccountId, packageName)?.let { hash ->
				historyManager.getHistory(hash)
			}
		}

	@JvmStatic
	fun getActionFromIntent(intent: Intent, context: Context): IntentLaunchAction {
		val recordForLogin = getRecordForLogin(intent, context)
		// The account switch is checked before the action, so a mail or calendar intent for
		// another account becomes a switch when a history record exists. If no record is found, it
		// is handled as a plain view action.
		return if (recordForLogin != null) {
			IntentActionSwitchAccount(recordForLogin)
		} else if (containsViewMailAction(intent)) {
			IntentActionViewMail
		} else if (containsViewCalendarAction(intent)) {
			IntentActionViewCalendar
		} else {
			IntentActionNone
		}
	}
}
