package com.zalvono.dsmail.model.calendar.invite

import android.text.TextUtils
import androidx.annotation.StringRes
import com.zalvono.dsmail.App
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.calendar.CalendarPreferenceUtils
import com.zalvono.dsmail.model.calendar.data.CalendarEvent
import com.zalvono.dsmail.model.calendar.data.CalendarEventAttachment
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting
import com.zalvono.dsmail.model.calendar.data.CalendarEventRepeatSetting.Companion.toSummaryWithEnd
import com.zalvono.dsmail.model.calendar.data.CalendarEventTimeInfo
import com.zalvono.dsmail.model.calendar.sync.CalendarEventDifferential
import com.zalvono.dsmail.model.calendar.sync.ImmediateCalendarSync
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.net.request.calendar.ApiCalendarEvent
import com.zalvono.dsmail.net.request.calendar.ApiCalendarInviteMail
import com.zalvono.dsmail.util.StringUtil
import com.zalvono.dsmail.viewmodel.CalendarEventIntent

object CalendarInviteMailContentUtil {
    fun generateInviteHtml(
        calendarEvent: CalendarEvent,
        applyPolicy: CalendarEventIntent.ApplyPolicy?,
        identifyMail: String,
        replyToken: String,
    ): String {
        // The invitation title is a formatted resource string that takes the account returned by
        // CalendarPreferenceUtils.getSelfAccount() as its argument.
        val title = App.getContext().getString(R.string.invitation_title, CalendarPreferenceUtils.getSelfAccount())
        return generateHtml(title, calendarEvent, applyPolicy, identifyMail, replyToken)
    }

    fun generateCancelHtml(
        calendarEvent: CalendarEvent,
        applyPolicy: CalendarEventIntent.ApplyPolicy?,
    ): String {
        val title = App.getContext().getString(R.string.invitation_cancel_content_title)
        // Passes no identifyMail or replyToken, so the defaults in generateHtml apply. The empty
        // token makes getReplyHtml return "", so cancellation mails carry no reply buttons.
        return generateHtml(title, calendarEvent, applyPolicy)
    }

    fun generateUpdateHtml(
        calendarEvent: CalendarEvent,
        applyPolicy: CalendarEventIntent.ApplyPolicy?,
        identifyMail: String,
        replyToken: String,
        recipients: ImmediateCalendarSync.Recipients,
        eventDifferential: CalendarEventDifferential,
    ): String {
        val title = App.getContext().getString(R.string.invitation_update_content_title)
        return generateHtml(
            title,
            calendarEvent,
            applyPolicy,
            identifyMail,
            replyToken,
            recipients,
            eventDifferential,
        )
    }

    /**
     * The defaults let the cancel and invite paths share this method. Only generateUpdateHtml
     * supplies recipients and a differential of its own, so recipients is null on the other two
     * paths. The outer 600px grey box holds a 560px white card with 20px side padding, and each
     * field row inside is sized to that layout.
     */
    private fun generateHtml(
        title: String,
        calendarEvent: CalendarEvent,
        applyPolicy: CalendarEventIntent.ApplyPolicy?,
        identifyMail: String = "",
        replyToken: String = "",
        recipients: ImmediateCalendarSync.Recipients? = null,
        differential: CalendarEventDifferential = CalendarEventDifferential(),
    ): String {
        return "<html>" +
            "<body>" +
            "<div style=\"padding: 24px 31px 16px 31px; width: 600px; background-color: #eceef0;\">" +
            "<div style=\"padding: 10px 20px; width: 560px; background-color: #FFFFFF; box-shadow: 0px 2px 5px rgba(0,0,0, 0.10); margin-bottom: 8px;\">" +
            "<div style=\"margin-bottom: 40px;\">" +
            getTitleHtml(title) +
            getSummaryHtml(calendarEvent, differential) +
            getDescriptionHtml(calendarEvent, differential) +
            getOrganizerHtml(calendarEvent) +
            getTimeHtml(calendarEvent, applyPolicy, differential) +
            getLocationHtml(calendarEvent, differential) +
            getAttendeeHtml(calendarEvent, recipients) +
            getAttachmentHtml(calendarEvent, differential) +
            "</div>" +
            "<div>" +
            getReplyHtml(calendarEvent, identifyMail, replyToken) +
            getCopyRightHtml() +
            "</div>" +
            "</div>" +
            "</div>" +
            "</body>" +
            "</html>"
    }

    /**
     * The title is encoded because it can contain the account string passed in by
     * generateInviteHtml.
     */
    private fun getTitleHtml(title: String): String {
        return "<div style=\"font-size: 15px;" +
            "font-weight: bold;" +
            "line-height: 30px;" +
            "color: #2e3032;" +
            "padding-top: 10px;" +
            "padding-bottom: 6px;" +
            "text-align: center;" +
            "border-bottom: 1px solid #e3e5e7;\">" +
            TextUtils.htmlEncode(title) +
            "</div>"
    }

    private fun getSummaryHtml(
        calendarEvent: CalendarEvent,
        differential: CalendarEventDifferential,
    ): String {
        // The lambda is evaluated with the event as receiver, so hasDifference is asked only about
        // the summary field. The same flag drives both the colour and the text prefix.
        val hasDiff = differential.hasDifference { summary }
        val textColor = getTextColor(hasDiff)
        val modifiedPrefixHtml = getModifiedPrefixHtml(hasDiff)

        val style = "font-size: 15px;" +
            "font-weight: bold;" +
            "line-height: 30px;" +
            "color: $textColor;" +
            "padding-top: 16px;"
        return "<div style=\"$style\">" +
            modifiedPrefixHtml +
            TextUtils.htmlEncode(calendarEvent.summary.toString()) +
            "</div>"
    }

    private fun getDescriptionHtml(
        calendarEvent: CalendarEvent,
        differential: CalendarEventDifferential,
    ): String {
        val description = calendarEvent.description
        // An empty description leaves out the whole block, including its modified prefix, even
        // when the differential reports a change to it.
        if (description.isEmpty()) {
            return ""
        }

        val hasDiff = differential.hasDifference { this.description }
        // Unchanged descriptions use the grey COLOR__TEXT_DESCRIPTION rather than the general text
        // colour. Changed ones switch to the modified green like every other field.
        val textColor = getTextColor(hasDiff, COLOR__TEXT_DESCRIPTION)
        val modifiedPrefixHtml = getModifiedPrefixHtml(hasDiff)

        // The text is encoded first so that user markup stays inert, and only then are newlines
        // turned into line breaks. Encoding the newline with the same function keeps the search
        // string consistent with the encoded text. Example: "a<b\nc" becomes "a&lt;b<br/>c".
        val html = TextUtils.htmlEncode(description).replace(
            TextUtils.htmlEncode("\n"),
            "<br/>",
        )

        val style = "font-size: 12px;" +
            "line-height: 20px;" +
            "color: $textColor;" +
            "padding-bottom: 6px;"
        return "<div style=\"$style\">" +
            modifiedPrefixHtml +
            html +
            "</div>"
    }

    /**
     * No differential is consulted, so the organizer row is never marked as modified. A null
     * organizer or a null email renders an empty value cell after the label.
     */
    private fun getOrganizerHtml(calendarEvent: CalendarEvent): String {
        val organizer = calendarEvent.organizer
        val titleDiv = getFieldTitleDiv(R.string.event_organizer)
        val organizerMail = organizer?.email ?: ""
        // Every field row uses the same layout: a 600px inline-block row holding a 93px label with
        // a 20px right margin, followed by a 360px bold value column.
        return "<div style=\"font-size: 13px;" +
            "line-height: 30px;" +
            "display: inline-block;" +
            "width: 600px;\">" +
            titleDiv +
            "<div style=\"font-weight: bold;" +
            "display: inline-block;" +
            "width: 360px;\">" +
            "<div style=\"font-size: 13px;" +
            "line-height: 30px;" +
            "color: #2e3032;" +
            "margin-right: 6px;" +
            "display: inline-block;\">" +
            TextUtils.htmlEncode(organizerMail) +
            "</div>" +
            "</div>" +
            "</div>"
    }

    private fun getTimeHtml(
        calendarEvent: CalendarEvent,
        applyPolicy: CalendarEventIntent.ApplyPolicy?,
        differential: CalendarEventDifferential,
    ): String {
        // One flag covers all time-related changes at once, and it sets both the green colour of
        // the value and the modified marker in front of it.
        val hasTimeDiff = differential.hasTimeDifference()
        val textColor = getTextColor(hasTimeDiff)

        var displayEvent: CalendarEventTimeInfo? = null

        // For a whole repeating series, show the main event's time followed by the repeat summary
        val averageEvent =
            if (calendarEvent.isRepeatEvent && applyPolicy != CalendarEventIntent.ApplyPolicy.SINGLE) {
                null
            } else {
                calendarEvent
            }

        if (averageEvent != null) {
            // The event itself is assigned as a CalendarEventTimeInfo, so for a single occurrence
            // its own time fields are what gets formatted.
            displayEvent = averageEvent
        } else {
            displayEvent = calendarEvent.timeInfoOfMain
        }

        // The detail string can span several lines. It is encoded and then its newlines become
        // <br/>, in the same way as the description.
        val timeHtml = TextUtils.htmlEncode(displayEvent.getTimeInfoStringForDetail().toString())
            .replace(
                TextUtils.htmlEncode("\n"),
                "<br/>",
            )
        val subHtml = if (averageEvent == null) {
            // The repeat summary is built from the series start time and zone, with the final flag
            // passed as false, and goes on its own line below the main time.
            timeHtml + "<br/>" + TextUtils.htmlEncode(
                calendarEvent.repeatSetting.toSummaryWithEnd(
                    calendarEvent.startDateTime,
                    calendarEvent.zoneIdForParseEpoch,
                    false,
                ),
            )
        } else {
            timeHtml
        }
        return "<div style=\"font-size: 13px;" +
            "line-height: 30px;" +
            "display: inline-block;" +
            "width: 600px;\">" +
            getFieldTitleDiv(R.string.event_time) +
            getModifiedDiv(hasTimeDiff) +
            "<div style=\"font-weight: bold;" +
            "display: inline-block;" +
            "width: 360px;" +
            "vertical-align: top;\">" +
            "<span style=\"color: $textColor;\">" +
            subHtml +
            "</span>" +
            "</div>" +
            "</div>"
    }

    private fun getLocationHtml(
        calendarEvent: CalendarEvent,
        differential: CalendarEventDifferential,
    ): String {
        // The location text comes from getLocationString, so a changed but now empty location
        // still shows the "none" string, in green.
        val hasDiff = differential.hasDifference { location }
        val textColor = getTextColor(hasDiff)

        return "<div style=\"font-size: 13px;" +
            "line-height: 30px;" +
            "display: inline-block;" +
            "width: 600px;\">" +
            getFieldTitleDiv(R.string.event_location) +
            getModifiedDiv(hasDiff) +
            "<div style=\"font-weight: bold;" +
            "color: $textColor;" +
            "display: inline-block;" +
            "width: 360px;\">" +
            TextUtils.htmlEncode(getLocationString(calendarEvent)) +
            "</div>" +
            "</div>"
    }

    private fun getAttendeeHtml(
        calendarEvent: CalendarEvent,
        recipients: ImmediateCalendarSync.Recipients?,
    ): String {
        // Only participants whose role is ATTENDEE are listed. Other roles, such as the organizer
        // shown above, are left out of this row.
        val attendees = calendarEvent.participants
            .filter { it.getRole() == CalendarEventParticipant.Role.ATTENDEE }
        // The marker shows when the sync added or removed anyone. Removals affect only this
        // marker: only addresses in inviteSet get highlighted chips. With null recipients (invite
        // and cancel paths) the flag is false.
        val hasDiff = recipients?.inviteSet?.isNotEmpty() == true ||
            recipients?.cancelSet?.isNotEmpty() == true
        // Newly invited addresses are gathered once so that each attendee chip can be checked by
        // membership. With no recipients the collection is empty and no chip is highlighted.
        val newInviteMailSet = recipients?.inviteSet?.map { it.email } ?: setOf()
        val emailsHtml = if (attendees.isNotEmpty()) {
            attendees.map { it.email }
                .map {
                    getAttendeeHtml(it, newInviteMailSet.contains(it))
                }
                .joinToString("")
        } else {
            // An event with no attendees shows the localized "none" text instead of an empty cell.
            TextUtils.htmlEncode(App.getContext().getString(R.string.str_none))
        }
        return "<div style=\"font-size: 13px;" +
            "line-height: 30px;" +
            "display: inline-block;" +
            "width: 600px;\">" +
            getFieldTitleDiv(R.string.invitation_attendee) +
            getModifiedDiv(hasDiff) +
            "<div style=\"font-weight: bold;" +
            "display: inline-block;" +
            "width: 360px;" +
            "vertical-align: top;\">" +
            emailsHtml +
            "</div>" +
            "</div>"
    }

    /**
     * Renders one attendee as a chip. New invitees use the green text colour on a green tint, and
     * everyone else gets grey text on a matching grey tint.
     */
    private fun getAttendeeHtml(email: String?, isNewInvite: Boolean): String {
        // The if/else with the elvis operator chooses between the two constants: true gives the
        // modified background, false falls back to BACKGROUND__ATTENDEE.
        val bgColor = if (isNewInvite) {
            BACKGROUND__ATTENDEE_MODIFIED
        } else {
            null
        } ?: BACKGROUND__ATTENDEE

        val colorText = if (isNewInvite) {
            COLOR__TEXT_MODIFIED
        } else {
            null
        } ?: COLOR__TEXT_ATTENDEE

        val style = "display: inline-block;" +
            "line-height: 24px;" +
            "font-size: 13px;" +
            "padding: 0px 10px;" +
            "margin-right: 6px;" +
            "background-color: $bgColor;" +
            "color: $colorText;"

        return "<div style=\"$style\">" +
            TextUtils.htmlEncode(email) +
            "</div>"
    }

    private fun getAttachmentHtml(
        calendarEvent: CalendarEvent,
        differential: CalendarEventDifferential,
    ): String {
        val attachments = calendarEvent.attachments

        // With no attachments the row is left out entirely, even if the differential records that
        // attachments were removed.
        if (attachments.isEmpty()) {
            return ""
        }

        val hasDiff = differential.hasDifference { this.attachments }

        return "<div style=\"font-size: 13px;" +
            "line-height: 30px;" +
            "display: inline-block;" +
            "width: 600px;\">" +
            getFieldTitleDiv(R.string.str_attachment) +
            getModifiedDiv(hasDiff) +
            "<div style=\"font-weight: bold;" +
            "display: inline-block;" +
            "width: 360px;" +
            "vertical-align: top;\">" +
            attachments.joinToString("") { getAttachmentItemHtml(it) } +
            "</div>" +
            "</div>"
    }

    /**
     * Builds one attachment line as a link: the href is the attachment's propertyValue, the blue
     * underlined part is the display name, and the grey part is the size formatted by
     * StringUtil.byteToUnitString, wrapped as " (size)". The nowrap and ellipsis styles cut long
     * names at the column width.
     */
    internal fun getAttachmentItemHtml(attachment: CalendarEventAttachment): String {
        val url = attachment.propertyValue
        val displayName = CalendarEventAttachment.getDisplayName(attachment)
        val size = " (${StringUtil.byteToUnitString(attachment.fileSize)})"

        return "<div style=\"line-height: 30px;" +
            "width: 100%;" +
            "vertical-align: top;" +
            "font-size: 13px;" +
            "overflow: hidden;" +
            "white-space: nowrap;" +
            "text-overflow: ellipsis;" +
            "display: inline-block;\">\n" +
            "<a href=\"${TextUtils.htmlEncode(url)}\" style=\"text-decoration: none; cursor: pointer;\">" +
            "<span style=\"color: #07bff2; text-decoration: underline;\">" +
            TextUtils.htmlEncode(displayName) +
            "</span>" +
            "<span style=\"color: #8c94a4;\">" +
            TextUtils.htmlEncode(size) +
            "</span>" +
            "</a>" +
            "</div>"
    }

    private fun getReplyHtml(
        calendarEvent: CalendarEvent,
        identifyMail: String,
        replyToken: String,
    ): String {
        // A reply section without a token could not produce working reply links, so the prompt and
        // buttons are left out entirely. Only the invite and update paths pass a token.
        if (replyToken.isEmpty()) {
            return ""
        }
        val queryHtml = TextUtils.htmlEncode(
            App.getContext().getString(
                R.string.invitation_join_suggest,
                calendarEvent.summary,
            ),
        )
        // The buttons are rendered in a fixed order: accepted, then tentative, then declined.
        val replyButtonsHtml = "<div style=\"margin-bottom: 30px;\">" +
            getReplyButtonHtml(
                calendarEvent,
                identifyMail,
                replyToken,
                ApiCalendarEvent.ReplyStatus.ACCEPTED,
            ) +
            getReplyButtonHtml(
                calendarEvent,
                identifyMail,
                replyToken,
                ApiCalendarEvent.ReplyStatus.TENTATIVE,
            ) +
            getReplyButtonHtml(
                calendarEvent,
                identifyMail,
                replyToken,
                ApiCalendarEvent.ReplyStatus.DECLINED,
            ) +
            "</div>"
        return "<div style=\"font-size: 13px;" +
            "line-height: 30px;" +
            "color: #2e3032;" +
            "margin-bottom: 10px;\">" +
            queryHtml +
            "</div>" +
            replyButtonsHtml
    }

    private fun getReplyButtonHtml(
        calendarEvent: CalendarEvent,
        queryIdentifyMail: String,
        queryReplyToken: String,
        replyStatus: ApiCalendarEvent.ReplyStatus,
    ): String {
        // Each button links to a URL that the mail work environment computes from an
        // ApiCalendarInviteMail request. That request is set up as a reply that carries the event,
        // the identifying mail, the token and this button's status.
        val mailWorkEnv = StatusManager.getMailWorkEnvironmentInstance()
        val url = mailWorkEnv.computeUrl(
            ApiCalendarInviteMail().setAsReply(
                calendarEvent,
                queryIdentifyMail,
                queryReplyToken,
                replyStatus,
            ),
            true,
            false,
        )
        // The when covers all three reply statuses with no else branch, so each status maps to
        // exactly one label.
        val textResId = when (replyStatus) {
            ApiCalendarEvent.ReplyStatus.ACCEPTED -> R.string.event_rsp_yes
            ApiCalendarEvent.ReplyStatus.DECLINED -> R.string.event_rsp_no
            ApiCalendarEvent.ReplyStatus.TENTATIVE -> R.string.event_rsp_maybe
        }
        val text = App.getContext().getString(textResId)
        return "<div style=\"margin-right: 6px;" +
            "height: 28px;" +
            "min-width: 0px;" +
            "display: inline-block;\">" +
            "<a href=\"${TextUtils.htmlEncode(url)}\" style=\"background-color: #f6f8fa;" +
            "border: 1px solid #d8dadc;" +
            "border-radius: 3px;" +
            "color: #2e3032;" +
            "display: inline-block;" +
            "font-size: 13px;" +
            "line-height: 28px;" +
            "text-align: center;" +
            "text-decoration: none;" +
            "padding: 0px 14px;\">" +
            TextUtils.htmlEncode(text) +
            "</a>" +
            "</div>"
    }

    private fun getCopyRightHtml(): String {
        val context = App.getContext()
        // The year comes from an integer resource rather than the clock, so the footer shows
        // whatever value that resource holds.
        val year = context.resources.getInteger(R.integer.copy_right_year)
        val text = context.getString(R.string.invitation_copy_right, year)

        return "<div style=\"font-size: 12px;" +
            "line-height: 30px;" +
            "color: #8c94a4;" +
            "text-align: center;\">" +
            TextUtils.htmlEncode(text) +
            "</div>"
    }

    /**
     * Falls back from the location name to its address, then to the localized "none" string.
     * Example: an empty name with address "5 Main St" yields "5 Main St"; both empty yields
     * "none".
     */
    fun getLocationString(calendarEvent: CalendarEvent): String {
        val location = calendarEvent.location
        return location.name.ifEmpty {
            location.address
        }.ifEmpty {
            App.getContext().getString(R.string.str_none)
        }
    }

    /**
     * Produces the fixed-width label cell shared by the organizer, time, location, attendee and
     * attachment rows. Its 93px width and 20px margin line the value columns up with each other.
     */
    private fun getFieldTitleDiv(@StringRes titleResId: Int): String {
        val title = App.getContext().getString(titleResId)

        return "<div style=\"" +
            "margin-right: 20px;" +
            "color: #2e3032;" +
            "display: inline-block;" +
            "width: 93px;" +
            "vertical-align: top;\">" +
            TextUtils.htmlEncode(title) +
            "</div>"
    }

    /**
     * Turns an empty prefix into null so that only a real prefix gets wrapped in a bold green div.
     * Without a difference the result is "" and the row shows nothing between the label and the
     * value.
     */
    private fun getModifiedDiv(hasDiff: Boolean): String {
        return getModifiedPrefixHtml(hasDiff)
            .ifEmpty {
                null
            }
            ?.let {
                val style = "font-weight: bold;" +
                    "display: inline-block;" +
                    "color: $COLOR__TEXT_MODIFIED;"
                "<div style=\"$style\">$it</div>"
            } ?: ""
    }

    /**
     * The prefix is followed by a non-breaking space so it stays separated from the value it is
     * placed in front of.
     */
    private fun getModifiedPrefixHtml(hasDiff: Boolean): String {
        if (hasDiff) {
            return TextUtils.htmlEncode(
                App.getContext().getString(R.string.invitation_update_prefix),
            ) + "&nbsp;"
        }
        return ""
    }

    /**
     * Every section that tracks changes picks its colour here. The default is the general dark
     * text, and callers may pass another unchanged colour, as the description does.
     */
    private fun getTextColor(
        hasDiff: Boolean,
        unModifiedColor: String = COLOR__TEXT_GENERAL,
    ): String {
        return if (hasDiff) {
            COLOR__TEXT_MODIFIED
        } else {
            unModifiedColor
        }
    }

    private const val COLOR__TEXT_DESCRIPTION = "#8c94a4"
    private const val COLOR__TEXT_GENERAL = "#2e3032"
    /**
     * Green used for changed fields. BACKGROUND__ATTENDEE_MODIFIED is the same colour as RGB
     * 40,158,113 (0x28, 0x9E, 0x71) at 16% alpha, used as the tint behind new attendees.
     */
    private const val COLOR__TEXT_MODIFIED = "#289E71"
    /**
     * Its RGB 105,105,105 is #696969, the same grey as COLOR__TEXT_ATTENDEE, here at 16% alpha, so
     * unchanged attendee chips are grey text on a light tint of that grey.
     */
    private const val BACKGROUND__ATTENDEE = "rgba(105,105,105,0.16)"
    private const val BACKGROUND__ATTENDEE_MODIFIED = "rgba(40,158,113,0.16)"
    private const val COLOR__TEXT_ATTENDEE = "#696969"
}
