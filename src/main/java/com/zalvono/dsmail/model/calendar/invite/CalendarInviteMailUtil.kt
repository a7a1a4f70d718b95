/*
 * Turns a calendar event change into invitation, update or cancellation mail sent from a user
 * action. getInviteMailInfo bundles the event, its iCal text, the action, the apply policy, the
 * recipients and the change set, and getParticipantMailMap resolves each participant to an
 * address. sendMailWithDialog asks for confirmation and then calls launchSendMail, which runs on
 * the activity's lifecycle scope: it fetches tokens when needed, runs the compound send work,
 * reports each state to a listener and offers a retry on failure. The activity is held only
 * through a WeakReference, so steps that need it return, report false or do nothing once it is
 * gone. Callback-based work handlers are turned into suspend calls with
 * suspendCancellableCoroutine.
 */
package com.zalvono.dsmail.model.calendar.invite

import android.text.Html
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.sync.CalendarEventCalculator
import com.zalvono.dsmail.model.calendar.sync.CalendarEventDifferential
import com.zalvono.dsmail.model.calendar.sync.CalendarSyncWorkGenerator
import com.zalvono.dsmail.model.calendar.sync.IfCalendarSync
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.runtime.VersionUtil
import com.zalvono.dsmail.model.work.calendar.CalendarInviteMailTokenGetWork
import com.zalvono.dsmail.model.work.calendar.CalendarSendInviteMailComplexWork
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.dsmail.util.request.CalendarRequestHelper
import com.zalvono.dsmail.viewmodel.CalendarEventIntent
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object CalendarInviteMailUtil {
    /**
     * Everything the send work needs for one mail round; for a DELETE with FOLLOWING policy,
     * calendarEvent is the truncated event, not the one passed in.
     */
    data class InviteMailInfo(
        val calendarEvent: CalendarEvent,
        val evtIcal: String,
        val action: IfCalendarSync.Action,
        val applyPolicy: CalendarEventIntent.ApplyPolicy?,
        val recipients: ImmediateCalendarSync.Recipients,
        val eventDifferential: CalendarEventDifferential
    )

    fun getInviteMailInfo(
        calendarEvent: CalendarEvent,
        eventIcal: String,
        calendarSync: ImmediateCalendarSync
    ): InviteMailInfo {
        /**
         * Deleting this and following occurrences keeps the earlier part of the series, so the
         * event is cut short and the differential is computed between the original and the
         * truncated event. The mail then describes a change to a shortened series, which matches
         * the update wording chosen in getDeleteDialogMessageId.
         */
        return if (
            calendarSync.action == IfCalendarSync.Action.DELETE
            && calendarSync.applyPolicy == CalendarEventIntent.ApplyPolicy.FOLLOWING
        ) {
            val truncatedCalendarEvent =
                CalendarSyncWorkGenerator.getFollowingTruncatedEvent(calendarEvent)
            val differential = CalendarEventCalculator.difference(
                calendarEvent, truncatedCalendarEvent, calendarSync.applyPolicy
            )
            InviteMailInfo(
                truncatedCalendarEvent, eventIcal, calendarSync.action,
                calendarSync.applyPolicy, calendarSync.getRecipients(), differential
            )
        } else {
            // Every other action or policy uses the event as given and the differential the sync
            // already holds.
            InviteMailInfo(
                calendarEvent, eventIcal, calendarSync.action, calendarSync.applyPolicy,
                calendarSync.getRecipients(), calendarSync.currentEventDifferential
            )
        }
    }

    /**
     * Participants whose email is real go straight into the result. The others are looked up by
     * name through an account mail request, and the call suspends until that request answers.
     */
    suspend fun getParticipantMailMap(
        recipients: ImmediateCalendarSync.Recipients
    ): Map<CalendarEventParticipant, String> = mutableMapOf<CalendarEventParticipant, String>().also { participantMailMap ->
        val nameParticipantMap = mutableListOf<Pair<String, CalendarEventParticipant>>().let {
            for (participant in recipients.allParticipants) {
                if (participant.isRealEmail) {
                    // store real email to participant map.
                    participantMailMap[participant] = participant.email
                } else {
                    // store map for name and its participant
                    it.add(participant.name to participant)
                }
            }
            // toMap keeps the last pair for a repeated name, so if two non-email participants
            // share a name only the later one is looked up and added to the result.
            it.toMap()
        }

        // Skips the network request entirely when every participant already has a real address.
        if (nameParticipantMap.isEmpty()) {
            // return if all participants are exactly email address
            return@also
        }

        // Both callbacks resume the continuation, so the suspension ends on success and on error
        // as well as on cancellation.
        suspendCancellableCoroutine<Unit> { cont ->
            CalendarRequestHelper.requestToFetchAccountMailMap(
                nameParticipantMap.keys.toList(),
                object : SimpleWorkStatusHandler<Map<String, String>>() {
                    override fun onPostResult(nameMailMap: Map<String, String>) {
                        for ((name, participant) in nameParticipantMap) {
                            // A name the server did not resolve still gets an entry, mapped to the
                            // empty string.
                            participantMailMap[participant] = nameMailMap[name] ?: ""
                        }
                        cont.resume(Unit)
                    }

                    override fun onPostException(e: Exception?) {
                        // On error the result holds only the real-email participants, and
                        // name-only participants have no entry at all.
                        cont.resume(Unit)
                    }
                }
            )
        }
    }

    /**
     * Sends only after a confirmed dialog. Confirmation needs both a Yes tap and a configured self
     * mail alias, as checked in showConfirmDialog.
     */
    @JvmStatic
    fun sendMailWithDialog(
        weakReferenceActivity: WeakReference<ComponentActivity>,
        inviteMailInfo: InviteMailInfo,
        participantMailMap: Map<CalendarEventParticipant, String>
    ) {
        showConfirmDialog(
            weakReferenceActivity,
            getDialogMessage(inviteMailInfo)
        ) { confirmed ->
            if (confirmed) {
                CalendarInviteMailUtil.launchSendMail(
                    weakReferenceActivity, inviteMailInfo, participantMailMap
                )
            }
        }
    }

    /**
     * Shows the same confirmation without sending anything, and the caller acts on the result. For
     * UPDATE with null recipients, the message resolves to an empty string.
     */
    fun showSendMailConfirmDialog(
        weakReferenceActivity: WeakReference<ComponentActivity>,
        action: IfCalendarSync.Action,
        applyPolicy: CalendarEventIntent.ApplyPolicy? = null,
        recipients: ImmediateCalendarSync.Recipients? = null,
        onConfirm: (confirmed: Boolean) -> Unit
    ) {
        showConfirmDialog(
            weakReferenceActivity,
            getDialogMessage(action, applyPolicy, recipients),
            onConfirm
        )
    }

    /**
     * Calls onConfirm with false at once when the activity is gone. Otherwise it calls onConfirm
     * from one of the two buttons, and the dialog cannot be dismissed by back or outside taps.
     */
    private fun showConfirmDialog(
        weakReferenceActivity: WeakReference<ComponentActivity>,
        message: String,
        onConfirm: (confirmed: Boolean) -> Unit
    ) {
        val context = weakReferenceActivity.get()
        if (context == null) {
            onConfirm.invoke(false)
            return
        }

        AlertUtil.provideBuilder(context)
            .setMessage(message)
            .setPositiveButton(R.string.str_yes) { _, _ ->
                onConfirm.invoke(checkSelfMail(weakReferenceActivity))
            }
            .setNegativeButton(R.string.str_no) { _, _ ->
                onConfirm.invoke(false)
            }
            .setCancelable(false)
            .show()
    }

    private fun getDialogMessage(inviteMailInfo: InviteMailInfo) = getDialogMessage(
        inviteMailInfo.action, inviteMailInfo.applyPolicy, inviteMailInfo.recipients
    )

    private fun getDialogMessage(
        action: IfCalendarSync.Action,
        applyPolicy: CalendarEventIntent.ApplyPolicy?,
        recipients: ImmediateCalendarSync.Recipients?
    ): String {
        // Picks the string resource from the action. DELETE depends on the policy and UPDATE on
        // which recipient sets are non-empty.
        val messageId = when (action) {
            IfCalendarSync.Action.CREATE -> {
                R.string.confirm_send_invitation_mail_message
            }

            IfCalendarSync.Action.DELETE -> {
                getDeleteDialogMessageId(applyPolicy)
            }

            IfCalendarSync.Action.UPDATE -> {
                getUpdateDialogMessageId(recipients)
            }
        }
        // A zero id means no matching message, and it becomes an empty string instead of a
        // resource lookup.
        return if (messageId != 0) {
            App.getContext().getString(messageId)
        } else {
            ""
        }
    }

    @StringRes
    private fun getDeleteDialogMessageId(applyPolicy: CalendarEventIntent.ApplyPolicy?): Int {
        // Deleting the following occurrences only shortens the series, so the existing attendees
        // get update wording instead of cancellation wording.
        return if (applyPolicy == CalendarEventIntent.ApplyPolicy.FOLLOWING) {
            R.string.confirm_send_update_mail_message
        } else {
            R.string.confirm_send_cancellation_mail_message
        }
    }

    @StringRes
    private fun getUpdateDialogMessageId(recipients: ImmediateCalendarSync.Recipients?): Int {
        // With no recipients there is no message id.
        recipients ?: return 0

        val hasCancelRecipient = recipients.cancelSet.isNotEmpty()
        val hasInviteRecipient = recipients.inviteSet.isNotEmpty()
        val hasUpdateRecipient = recipients.updateSet.isNotEmpty()

        // The key is the tuple (cancel, invite, update) of non-empty sets. For example, one
        // removed attendee, no new ones and two existing ones gives (true, false, true), which
        // selects the existing-and-removed message. All three empty falls to else and gives 0.
        return when (Triple(hasCancelRecipient, hasInviteRecipient, hasUpdateRecipient)) {
            Triple(true, false, false) -> {
                R.string.confirm_send_cancellation_mail_to_removed_message
            }

            Triple(false, true, false) -> {
                R.string.confirm_send_invitation_mail_to_new_message
            }

            Triple(true, true, false) -> {
                R.string.confirm_send_mail_to_new_and_removed_message
            }

            Triple(false, false, true) -> {
                R.string.confirm_send_update_mail_message
            }

            Triple(true, false, true) -> {
                R.string.confirm_send_mail_to_existing_and_removed_message
            }

            Triple(false, true, true) -> {
                R.string.confirm_send_mail_to_new_and_existing_message
            }

            Triple(true, true, true) -> {
                R.string.confirm_send_mail_to_new_existing_and_removed_message
            }

            else -> 0
        }
    }

    /**
     * Sending needs a self mail alias. When it is null or empty, the user sees the setup hint and
     * the send is refused.
     */
    private fun checkSelfMail(weakReferenceActivity: WeakReference<ComponentActivity>): Boolean {
        if (CalendarPreferenceUtils.getSelfMailAlias().isNullOrEmpty()) {
            showNoInviteMailSenderError(weakReferenceActivity)
            return false
        }
        return true
    }

    fun showNoInviteMailSenderError(weakReferenceActivity: WeakReference<ComponentActivity>) {
        weakReferenceActivity.get()?.let { activity ->
            val stringId = if (VersionUtil.getCalendarVersion()?.let { it.major < 3 } == true) {
                R.string.invitation_mail_setup_hint
            } else {
                R.string.invitation_mail_manage_setup_hint
            }

            @Suppress("Deprecation")
            AlertUtil.provideBuilder(activity)
                .setTitle(R.string.invitation_send_mail_fail)
                .setMessage(
                    Html.fromHtml(
                        activity.getString(stringId),
                        Html.FROM_HTML_MODE_COMPACT
                    )
                )
                .setPositiveButton(R.string.str_ok, null)
                .show()
        }
    }

    /**
     * Does nothing if the activity is gone. Each call makes its own listener and coroutine, so a
     * retry starts a fresh run.
     */
    private fun launchSendMail(
        weakReferenceActivity: WeakReference<ComponentActivity>,
        inviteMailInfo: InviteMailInfo,
        participantMailMap: Map<CalendarEventParticipant, String>
    ) {
        val activity = weakReferenceActivity.get() ?: return
        val listener = CalendarInviteMailProcessListener(activity)

        // The coroutine runs on IO and is cancelled with the activity's lifecycle.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            listener.onStateChanged(CalendarInviteMailProcessListener.State.Processing)

            val workEnvironment = StatusManager.getMailWorkEnvironmentInstance()

            // Tokens are fetched only when the recipients require them. An empty token map,
            // whether from an error or a real empty result, counts as failure.
            val participantTokenMap = if (!inviteMailInfo.recipients.isRequireGetToken()) {
                emptyMap()
            } else {
                getParticipantTokenMap(
                    workEnvironment,
                    inviteMailInfo.calendarEvent,
                    inviteMailInfo.recipients
                ).also {
                    if (it.isEmpty()) {
                        listener.onStateChanged(CalendarInviteMailProcessListener.State.Fail)
                        showRetryDialog(weakReferenceActivity, inviteMailInfo, participantMailMap)
                        // Ends the coroutine without sending; invokeOnCompletion still finishes
                        // the listener.
                        return@launch
                    }
                }
            }
            val work = CalendarSendInviteMailComplexWork(
                workEnvironment,
                inviteMailInfo,
                participantMailMap,
                participantTokenMap,
            )

            // Success or Fail from the work goes to the listener, and Fail also offers a retry.
            sendMailWithResultState(work).also { resultState ->
                listener.onStateChanged(resultState)

                if (resultState == CalendarInviteMailProcessListener.State.Fail) {
                    showRetryDialog(weakReferenceActivity, inviteMailInfo, participantMailMap)
                }
            }
        }.invokeOnCompletion {
            listener.finish()
        }
    }

    /**
     * Dialogs must be built on the main thread, so this switches from IO. Try again calls
     * launchSendMail with the same info and address map, so any needed tokens are fetched again.
     */
    private suspend fun showRetryDialog(
        weakReferenceActivity: WeakReference<ComponentActivity>,
        inviteMailInfo: InviteMailInfo,
        participantMailMap: Map<CalendarEventParticipant, String>
    ) {
        val activity = weakReferenceActivity.get() ?: return
        withContext(Dispatchers.Main) {
            AlertUtil.provideBuilder(activity)
                .setTitle(R.string.invitation_send_mail_fail)
                .setMessage(R.string.invitation_send_mail_fail_retry_hint)
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(R.string.try_again) { _, _ ->
                    launchSendMail(
                        weakReferenceActivity, inviteMailInfo, participantMailMap
                    )
                }
                .show()
        }
    }

    /**
     * Runs the token work and suspends until it reports. An exception becomes an empty map, which
     * launchSendMail treats as failure.
     */
    private suspend fun getParticipantTokenMap(
        workEnvironment: WorkEnvironment,
        calendarEvent: CalendarEvent,
        recipients: ImmediateCalendarSync.Recipients
    ): Map<CalendarEventParticipant, String> {
        val tokenGetWork = CalendarInviteMailTokenGetWork(
            workEnvironment, calendarEvent, recipients
        )

        return suspendCancellableCoroutine { cont ->
            CoroutineWorkExecutorFactory.generateWorkTask(
                tokenGetWork,
                object : SimpleWorkStatusHandler<Map<CalendarEventParticipant, String>>() {
                    override fun onPostResult(
                        result: Map<CalendarEventParticipant, String>
                    ) {
                        cont.resume(result)
                    }

                    override fun onPostException(e: java.lang.Exception) {
                        cont.resume(emptyMap())
                    }
                }
            ).execute()
        }
    }

    /**
     * Turns the compound work's outcome into a listener state: a result becomes Success and any
     * exception becomes Fail.
     */
    private suspend fun sendMailWithResultState(
        compoundWork: AbstractApiCompoundWork<Unit>
    ): CalendarInviteMailProcessListener.State {
        return suspendCancellableCoroutine { cont ->
            CoroutineWorkExecutorFactory.generateWorkTask(
                compoundWork,
                object : SimpleWorkStatusHandler<Unit>() {
                    override fun onPostResult(result: Unit) {
                        cont.resume(CalendarInviteMailProcessListener.State.Success)
                    }

                    override fun onPostException(e: Exception) {
                        cont.resume(CalendarInviteMailProcessListener.State.Fail)
                    }
                }
            ).execute()
        }
    }
}
