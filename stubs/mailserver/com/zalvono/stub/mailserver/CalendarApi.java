/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Calendar: SYNO.Cal.* plus the mail-account calls the calendar uses. Events are kept as the fields
 * the app sends (one default calendar per account); repeating events are stored with their repeat
 * setting, exdates and sub events (an occurrence changed alone, kept under its recurrence_id) and
 * expanded when listed. The app turns its calendar on when SYNO.Cal.Cal >= 5 and
 * SYNO.Personal.Notification.Mobile >= 3 are listed.
 */
final class CalendarApi {
    static final int ERROR_INVALID_PARAMETER = 9009;
    private static final String[] EVENT_FIELDS = {
            "summary", "description", "color", "tz_id", "is_all_day", "is_repeat_evt", "repeat_setting",
            "notify_setting", "participant", "location_info", "attachments", "from_syno_app_url"};
    private static final DateTimeFormatter ICS_DATE = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.ROOT);
    private static final DateTimeFormatter ICS_TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss", Locale.ROOT);

    private CalendarApi() {
    }

    static String calendarId(Store.Account account) {
        return "/" + account.name + "/home/";
    }

    static void register(MailServer server) {
        server.api("SYNO.Cal.Cal", "entry.cgi", 1, 5, true)
                .on("list", call -> {
                    Store.Account account = call.account();
                    JsonObject cal = new JsonObject();
                    cal.addProperty("cal_id", calendarId(account));
                    cal.addProperty("original_cal_id", calendarId(account));
                    cal.addProperty("cal_privilege", "RW"); // the account owns its calendar: read and write
                    cal.addProperty("cal_displayname", account.name);
                    cal.addProperty("cal_color", "#3e82f7");
                    cal.addProperty("default_calendar", true);
                    cal.addProperty("is_hidden_in_list", false);
                    cal.addProperty("is_hidden_in_cal", false);
                    cal.addProperty("notify_alarm_by_browser", true); // its reminders are shown
                    JsonArray list = new JsonArray();
                    list.add(cal);
                    return list;
                });
        server.api("SYNO.Cal.Event", "entry.cgi", 1, 6, true)
                .on("create", call -> inviteMail(server, call, create(call)))
                .on("create_simple", call -> createSimple(call))
                .on("set", call -> inviteMail(server, call, set(call)))
                .on("subevent_set", call -> inviteMail(server, call, subEventSet(call)))
                .on("invite_event_set", call -> set(call))
                .on("invite_subevent_set", CalendarApi::subEventSet)
                .on("get", call -> {
                    JsonObject event = event(call.account(), call.params);
                    JsonObject sub = subEvents(event).getAsJsonObject(call.params.str("recurrence_id", ""));
                    return (sub == null ? event : sub).deepCopy();
                })
                .on("list", CalendarApi::list)
                .on("delete", call -> {
                    JsonObject event = event(call.account(), call.params);
                    call.account().events.remove(event.get("evt_id").getAsLong());
                    return null;
                })
                .on("set_exdate", call -> {
                    JsonObject event = event(call.account(), call.params);
                    JsonArray exdates = event.has("exdate") ? event.getAsJsonArray("exdate") : new JsonArray();
                    for (String exdate : call.params.strList("exdate")) {
                        exdates.add(exdate);
                        subEvents(event).remove(exdate);
                    }
                    event.add("exdate", exdates);
                    changed(call.account(), event);
                    return event.deepCopy();
                })
                .on("list_color", call -> {
                    Set<String> colors = new LinkedHashSet<>();
                    colors.add("#3e82f7");
                    for (JsonObject event : call.account().events.values()) {
                        String color = event.has("color") ? event.get("color").getAsString() : "";
                        if (!color.isEmpty()) {
                            colors.add(color);
                        }
                    }
                    JsonArray list = new JsonArray();
                    colors.forEach(list::add);
                    return InfoApi.one("list", list);
                })
                .on("set_personal_property", call -> {
                    JsonObject event = event(call.account(), call.params);
                    JsonObject property = new JsonObject();
                    property.addProperty("is_visible", call.params.bool("is_visible", true));
                    event.add("personal_property", property);
                    changed(call.account(), event);
                    return null;
                })
                .on("reply", call -> {
                    JsonObject event = event(call.account(), call.params);
                    String status = call.params.str("response-status");
                    if (status != null) {
                        event.addProperty("invite_status", status);
                        changed(call.account(), event);
                    }
                    return null;
                });
        server.api("SYNO.Cal.Timezone", "entry.cgi", 1, 5, true)
                .on("list", call -> {
                    JsonArray list = new JsonArray();
                    for (String id : new TreeSet<>(ZoneId.getAvailableZoneIds())) {
                        JsonObject tz = new JsonObject();
                        tz.addProperty("tzid", id);
                        list.add(tz);
                    }
                    return InfoApi.one("list", list);
                });
        server.api("SYNO.Cal.SyncUser", "entry.cgi", 1, 1, true)
                .on("sync", call -> null);
        server.api("SYNO.Cal.Contact", "entry.cgi", 1, 1, true)
                .on("list", call -> {
                    JsonArray list = new JsonArray();
                    for (Store.Account a : server.store.accounts.values()) {
                        JsonObject contact = new JsonObject();
                        contact.addProperty("user_name", a.name);
                        contact.addProperty("display_name", a.name);
                        contact.addProperty("email", a.email);
                        contact.addProperty("is_real_email", true);
                        contact.addProperty("type", "user");
                        list.add(contact);
                    }
                    return InfoApi.one("list", list);
                });
        server.api("SYNO.Cal.InviteMailInit", "entry.cgi", 1, 5, true)
                .on("tokens", call -> {
                    JsonObject event = event(call.account(), call.params);
                    JsonArray list = new JsonArray();
                    for (JsonElement guest : call.params.list("guestList")) {
                        if (!guest.isJsonObject()) {
                            continue;
                        }
                        JsonObject g = guest.getAsJsonObject();
                        JsonObject vo = new JsonObject();
                        vo.addProperty("email", g.has("email") ? g.get("email").getAsString() : "");
                        vo.addProperty("invite_type", g.has("invite_type") ? g.get("invite_type").getAsString() : "");
                        vo.addProperty("ug_name", g.has("ug_name") ? g.get("ug_name").getAsString() : "");
                        vo.addProperty("token", replyToken(event, vo.get("email").getAsString()));
                        list.add(vo);
                    }
                    return InfoApi.one("list", list);
                });
        server.api("SYNO.Cal.InviteMail", "entry.cgi", 1, 1, false)
                .on("reply", call -> {
                    String token = call.params.require("token");
                    for (Store.Account a : server.store.accounts.values()) {
                        for (JsonObject event : a.events.values()) {
                            if (event.has("tokens") && event.getAsJsonObject("tokens").has(token)) {
                                JsonObject replies = event.has("replies") ? event.getAsJsonObject("replies") : new JsonObject();
                                replies.addProperty(event.getAsJsonObject("tokens").get(token).getAsString(), call.params.str("status", ""));
                                event.add("replies", replies);
                                changed(a, event);
                                return null;
                            }
                        }
                    }
                    throw new ApiException(ERROR_INVALID_PARAMETER);
                });
        server.api("SYNO.Cal.SendMail", "entry.cgi", 1, 1, true)
                .on("send_cancel", call -> sendMail(server, call));
        server.api("SYNO.Personal.MailAccount.Mail", "entry.cgi", 1, 1, true)
                .on("send", call -> sendMail(server, call));
        server.api("SYNO.Personal.MailAccount", "entry.cgi", 1, 1, true)
                .on("get", call -> {
                    JsonObject account = new JsonObject();
                    account.addProperty("alias", call.account().email);
                    account.addProperty("email_type", "local");
                    account.addProperty("is_default", true);
                    JsonArray list = new JsonArray();
                    list.add(account);
                    return InfoApi.one("data", list);
                });
    }

    private static JsonObject event(Store.Account account, Params params) throws ApiException {
        JsonObject event = account.events.get(params.lng("evt_id", 0));
        if (event == null) {
            throw new ApiException(ERROR_INVALID_PARAMETER);
        }
        return event;
    }

    private static void changed(Store.Account account, JsonObject event) {
        event.addProperty("dav_etag", "\"" + (account.nextEtag++) + "\"");
        event.addProperty("evt_ical", ical(event));
    }

    private static JsonObject newEvent(Store.Account account, String calId) {
        long id = account.nextEventId++;
        JsonObject event = new JsonObject();
        event.addProperty("evt_id", id);
        event.addProperty("recurrence_id", "");
        event.addProperty("cal_id", calId);
        event.addProperty("original_cal_id", calId);
        event.addProperty("ical_uid", id + "-" + MailServer.newToken(8) + "@" + Mail.domainOf(account.email));
        event.addProperty("owner_name", account.name);
        event.addProperty("summary", "");
        event.addProperty("description", "");
        event.addProperty("color", "");
        event.addProperty("is_all_day", false);
        event.addProperty("tz_id", ZoneId.systemDefault().getId()); // its calendar's zone: the server's own
        JsonObject extra = new JsonObject();
        extra.addProperty("repeat_index", 0);
        event.add("extra_info", extra);
        JsonObject property = new JsonObject();
        property.addProperty("is_visible", true);
        event.add("personal_property", property);
        account.events.put(id, event);
        return event;
    }

    private static void fill(JsonObject event, Params params) {
        for (String key : EVENT_FIELDS) {
            if (params.has(key)) {
                JsonElement value = params.json(key);
                if (value.isJsonPrimitive() && (key.equals("is_all_day") || key.equals("is_repeat_evt"))) {
                    event.addProperty(key, Params.toBool(value, false));
                } else if (value.isJsonPrimitive() && !value.getAsJsonPrimitive().isBoolean()) {
                    event.addProperty(key, params.str(key));
                } else {
                    event.add(key, value);
                }
            }
        }
        if (params.has("cal_id")) {
            event.addProperty("cal_id", params.str("cal_id"));
        }
        for (String key : new String[]{"dtstart", "dtend"}) {
            if (params.has(key)) {
                event.addProperty(key, params.lng(key, 0));
            }
        }
        JsonObject extra = event.getAsJsonObject("extra_info");
        extra.add("main_event_dtstart", event.get("dtstart"));
        extra.add("main_event_dtend", event.get("dtend"));
    }

    private static Object create(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        JsonObject event = newEvent(account, call.params.str("cal_id", calendarId(account)));
        fill(event, call.params);
        inviteStatus(account, event);
        changed(account, event);
        return event.deepCopy();
    }

    /** create_simple: dtstart/dtend as yyyyMMdd (all day, end exclusive) or yyyyMMdd'T'HHmmss in the server's zone. */
    private static Object createSimple(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        JsonObject event = newEvent(account, call.params.str("cal_id", calendarId(account)));
        event.addProperty("summary", call.params.str("summary", ""));
        boolean allDay = call.params.bool("is_all_day", false);
        event.addProperty("is_all_day", allDay);
        try {
            event.addProperty("dtstart", icsToEpoch(call.params.rawStr("dtstart")));
            event.addProperty("dtend", icsToEpoch(call.params.rawStr("dtend")));
        } catch (RuntimeException e) {
            account.events.remove(event.get("evt_id").getAsLong());
            throw new ApiException(ERROR_INVALID_PARAMETER);
        }
        JsonObject extra = event.getAsJsonObject("extra_info");
        extra.add("main_event_dtstart", event.get("dtstart"));
        extra.add("main_event_dtend", event.get("dtend"));
        changed(account, event);
        return null;
    }

    static long add(Store.Account account, String summary, long dtstart, long dtend, int... remindMinutesBefore) {
        JsonObject event = newEvent(account, calendarId(account));
        event.addProperty("summary", summary);
        event.addProperty("dtstart", dtstart);
        event.addProperty("dtend", dtend);
        JsonArray reminders = new JsonArray();
        for (int minutes : remindMinutesBefore) {
            JsonObject reminder = new JsonObject();
            reminder.addProperty("action", "DISPLAY");
            reminder.addProperty("description", "This is an event reminder");
            reminder.addProperty("type", "duration");
            JsonObject duration = new JsonObject();
            duration.addProperty("minutes", -minutes);
            duration.addProperty("related", "start");
            reminder.add("duration", duration);
            reminders.add(reminder);
        }
        event.add("notify_setting", reminders);
        event.getAsJsonObject("extra_info").addProperty("main_event_dtstart", dtstart);
        event.getAsJsonObject("extra_info").addProperty("main_event_dtend", dtend);
        changed(account, event);
        return event.get("evt_id").getAsLong();
    }

    static List<String> summaries(Store.Account account) {
        List<String> list = new ArrayList<>();
        account.events.values().forEach(event -> list.add(event.get("summary").getAsString()));
        return list;
    }

    static String find(Store.Account account, String summary) {
        return account.events.values().stream().filter(e -> e.get("summary").getAsString().equals(summary))
                .findFirst().map(JsonObject::toString).orElse(null);
    }

    private static long icsToEpoch(String text) {
        String t = text.replace("\"", "").trim();
        ZoneId zone = ZoneId.systemDefault();
        if (t.length() == 8) {
            return LocalDate.parse(t, ICS_DATE).atStartOfDay(zone).toEpochSecond();
        }
        return LocalDateTime.parse(t, ICS_TIME).atZone(zone).toEpochSecond();
    }

    private static Object set(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        JsonObject event = event(account, call.params);
        fill(event, call.params);
        inviteStatus(account, event);
        changed(account, event);
        return event.deepCopy();
    }

    /**
     * subevent_set, invite_subevent_set: the occurrence at recurrence_id changed alone, kept as a sub
     * event of its series (listed in that occurrence's place) and answered as that sub event.
     */
    private static Object subEventSet(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        JsonObject main = event(account, call.params);
        String recurrenceId = call.params.str("recurrence_id", "");
        JsonObject subs = subEvents(main);
        JsonObject sub = subs.has(recurrenceId) ? subs.getAsJsonObject(recurrenceId) : main.deepCopy();
        for (String key : new String[]{"sub_events", "exdate", "repeat_setting"}) {
            sub.remove(key);
        }
        sub.addProperty("recurrence_id", recurrenceId);
        sub.addProperty("is_repeat_evt", false);
        fill(sub, call.params);
        inviteStatus(account, sub);
        changed(account, sub);
        subs.add(recurrenceId, sub);
        main.add("sub_events", subs);
        return sub.deepCopy();
    }

    /** The event's sub events by recurrence_id (a new, unstored object when it has none). */
    private static JsonObject subEvents(JsonObject event) {
        return event.has("sub_events") ? event.getAsJsonObject("sub_events") : new JsonObject();
    }

    /** The calling account's invite_status: its own answer, where the event lists it as an attendee. */
    private static void inviteStatus(Store.Account account, JsonObject event) {
        if (!event.has("participant") || !event.get("participant").isJsonArray()) {
            return;
        }
        for (JsonElement element : event.getAsJsonArray("participant")) {
            JsonObject participant = element.getAsJsonObject();
            if (participant.has("user_name") && participant.get("user_name").getAsString().equals(account.name)
                    && participant.has("role") && participant.get("role").getAsString().equals("attendee")) {
                event.addProperty("invite_status", participant.has("status") ? participant.get("status").getAsString() : "");
            }
        }
    }

    /** Events in cal_id_list overlapping [start, end], visible ones only with filter_visible, matching keyword. */
    private static Object list(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        long start = call.params.lng("start", Long.MIN_VALUE);
        long end = call.params.lng("end", Long.MAX_VALUE);
        int limit = call.params.integer("limit", -1);
        List<String> calendars = call.params.strList("cal_id_list");
        boolean visibleOnly = call.params.has("filter_visible") && Params.toBool(call.params.json("filter_visible"), false);
        String keyword = call.params.str("keyword", "").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : account.events.values().stream().flatMap(e -> java.util.stream.Stream.concat(occurrences(e, end).stream(),
                subEvents(e).entrySet().stream().map(sub -> sub.getValue().getAsJsonObject()))).toList()) {
            long dtstart = event.has("dtstart") ? event.get("dtstart").getAsLong() : 0;
            long dtend = event.has("dtend") ? event.get("dtend").getAsLong() : dtstart;
            if (dtend < start || dtstart > end) {
                continue;
            }
            if (!calendars.isEmpty() && !calendars.contains(event.get("cal_id").getAsString())) {
                continue;
            }
            if (visibleOnly && !event.getAsJsonObject("personal_property").get("is_visible").getAsBoolean()) {
                continue;
            }
            if (!keyword.isEmpty() && !(event.get("summary").getAsString() + " " + event.get("description").getAsString())
                    .toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            found.add(event);
        }
        found.sort((a, b) -> Long.compare(a.has("dtstart") ? a.get("dtstart").getAsLong() : 0, b.has("dtstart") ? b.get("dtstart").getAsLong() : 0));
        JsonArray list = new JsonArray();
        for (JsonObject event : found) {
            if (limit >= 0 && list.size() >= limit) {
                break;
            }
            list.add(event.deepCopy());
        }
        return InfoApi.one("list", list);
    }

    /**
     * A repeating event's occurrences that start by {@code until} (and by the rule's end), each a copy
     * with its own dtstart/dtend and extra_info.repeat_index (1 for the first; 0 is the series itself),
     * less its exdates and sub events; any other event as it is.
     */
    static List<JsonObject> occurrences(JsonObject event, long until) {
        if (!event.has("is_repeat_evt") || !event.get("is_repeat_evt").getAsBoolean() || !event.has("repeat_setting")
                || !event.get("repeat_setting").isJsonObject() || !event.has("dtstart")) {
            return List.of(event);
        }
        JsonObject rule = event.getAsJsonObject("repeat_setting");
        String type = rule.has("type") ? rule.get("type").getAsString() : "";
        long interval = Math.max(1, rule.has("interval") ? rule.get("interval").getAsLong() : 1);
        JsonObject end = rule.has("end") ? rule.getAsJsonObject("end") : new JsonObject();
        String endType = end.has("type") ? end.get("type").getAsString() : "never";
        long count = endType.equals("count") && end.has("count") ? end.get("count").getAsLong() : Long.MAX_VALUE;
        long last = endType.equals("date") && end.has("date") ? Math.min(until, end.get("date").getAsLong()) : until;
        String tz = event.get("tz_id").getAsString();
        ZoneId zone = tz.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(tz);
        boolean allDay = event.get("is_all_day").getAsBoolean();
        long length = event.get("dtend").getAsLong() - event.get("dtstart").getAsLong();
        java.time.ZonedDateTime first = java.time.Instant.ofEpochSecond(event.get("dtstart").getAsLong()).atZone(zone);
        Set<java.time.DayOfWeek> weekdays = new TreeSet<>();
        if (rule.has("weekday")) {
            rule.getAsJsonArray("weekday").forEach(d -> weekdays.add(java.time.DayOfWeek.valueOf(d.getAsString().toUpperCase(Locale.ROOT))));
        }
        boolean nthWeekday = rule.has("month_option") && rule.get("month_option").getAsString().equals("day_of_week");
        JsonArray exdates = event.has("exdate") ? event.getAsJsonArray("exdate") : new JsonArray();
        List<JsonObject> list = new ArrayList<>();
        long index = 0;
        for (long step = 0; index < count && step < 5000; step++) {
            List<java.time.ZonedDateTime> starts = new ArrayList<>();
            switch (type) {
                case "day" -> starts.add(first.plusDays(step * interval));
                case "week" -> {
                    java.time.ZonedDateTime week = first.plusWeeks(step * interval).minusDays(first.getDayOfWeek().getValue() - 1);
                    if (weekdays.isEmpty()) {
                        weekdays.add(first.getDayOfWeek());
                    }
                    weekdays.forEach(d -> starts.add(week.plusDays(d.getValue() - 1)));
                }
                case "month" -> {
                    java.time.ZonedDateTime month = first.plusMonths(step * interval);
                    if (nthWeekday) {
                        starts.add(month.with(java.time.temporal.TemporalAdjusters.dayOfWeekInMonth(
                                (first.getDayOfMonth() - 1) / 7 + 1, first.getDayOfWeek())));
                    } else if (month.getDayOfMonth() == first.getDayOfMonth()) {
                        starts.add(month);
                    }
                }
                case "year" -> starts.add(first.plusYears(step * interval));
                default -> {
                    return List.of(event);
                }
            }
            for (java.time.ZonedDateTime start : starts) {
                if (start.isBefore(first) || index >= count) {
                    continue;
                }
                if (start.toEpochSecond() > last) {
                    return list;
                }
                long n = index++;
                String recurrence = start.toLocalDateTime().format(allDay ? ICS_DATE : ICS_TIME);
                if (exdates.contains(new com.google.gson.JsonPrimitive(recurrence)) || subEvents(event).has(recurrence)) {
                    continue;
                }
                JsonObject occurrence = event.deepCopy();
                occurrence.addProperty("dtstart", start.toEpochSecond());
                occurrence.addProperty("dtend", start.toEpochSecond() + length);
                occurrence.getAsJsonObject("extra_info").addProperty("repeat_index", n + 1);
                list.add(occurrence);
            }
        }
        return list;
    }

    /** A calendar mail (invitation or cancel): sent from the account to the "to" list, the ics attached. */
    private static Object sendMail(MailServer server, MailServer.Call call) throws ApiException {
        List<String> to = call.params.strList("to");
        if (to.isEmpty()) {
            throw new ApiException(ApiException.SMTP_NO_RECIPIENT);
        }
        mail(server, call.account(), call.account().email, to, call.params.str("subject", ""), call.params.str("body", ""), call.params.str("ics", ""));
        return null;
    }

    private static void mail(MailServer server, Store.Account account, String from, List<String> to, String subject, String html, String ics) {
        Store.Message mail = account.newMessage(Store.DRAFTS, 0);
        mail.from = "\"" + account.name + "\" <" + from + ">";
        mail.to = to;
        mail.subject = subject;
        mail.html = html;
        if (!ics.isEmpty()) {
            Store.Attachment a = new Store.Attachment(account.newAttachmentId(), "invite.ics", "text/calendar; charset=UTF-8",
                    ics.getBytes(java.nio.charset.StandardCharsets.UTF_8), false, "");
            a.partId = "2";
            mail.attachments.add(a);
        }
        MailApi.deliver(server.store, account, mail);
    }

    /**
     * A create or set that carries invite_mail_info (provider_type, sender_email, base_url, language;
     * invite_type "create" for an occurrence changed alone, old_evt_id for a series that a create
     * continues): the server mails each attendee from sender_email, the event's iCalendar attached, an
     * invitation, or an update where the attendee was invited before, with reply links on base_url
     * under a token of its own. Answers the call's answer.
     */
    private static Object inviteMail(MailServer server, MailServer.Call call, Object answer) throws ApiException {
        JsonElement info = call.params.has("invite_mail_info") ? call.params.json("invite_mail_info") : null;
        JsonObject event = (JsonObject) answer;
        if (info == null || !info.isJsonObject() || !event.has("participant") || !event.get("participant").isJsonArray()) {
            return answer;
        }
        Store.Account account = call.account();
        JsonObject main = account.events.get(event.get("evt_id").getAsLong());
        boolean created = call.method.equals("create") && !info.getAsJsonObject().has("old_evt_id")
                || text(info, "invite_type").equals("create");
        String sender = text(info, "sender_email").isEmpty() ? account.email : text(info, "sender_email");
        String summary = event.get("summary").getAsString().replace("&", "&amp;").replace("<", "&lt;");
        for (JsonElement participant : event.getAsJsonArray("participant")) {
            String email = text(participant, "email");
            if (!text(participant, "role").equals("attendee") || email.isEmpty() || email.equals(sender)) {
                continue;
            }
            boolean update = !created && main.has("tokens")
                    && main.getAsJsonObject("tokens").entrySet().stream().anyMatch(t -> t.getValue().getAsString().equals(email));
            String token = replyToken(main, email);
            StringBuilder html = new StringBuilder("<p>" + account.name + (update ? " has updated " : " has invited you to ") + summary + "</p><p>");
            for (String status : new String[]{"ACCEPTED", "TENTATIVE", "DECLINED"}) {
                html.append("<a href=\"").append(text(info, "base_url")).append("&token=").append(token).append("&email=")
                        .append(java.net.URLEncoder.encode(email, java.nio.charset.StandardCharsets.UTF_8)).append("&lang=")
                        .append(text(info, "language")).append("&status=").append(status).append("\">").append(status).append("</a> ");
            }
            mail(server, account, sender, List.of(email), (update ? "Updated invitation: " : "Invitation: ") + event.get("summary").getAsString(),
                    html.append("</p>").toString(), event.get("evt_ical").getAsString());
        }
        return answer;
    }

    /** A new token for a guest's address, kept on the event, by which SYNO.Cal.InviteMail reply finds them. */
    private static String replyToken(JsonObject event, String email) {
        JsonObject tokens = event.has("tokens") ? event.getAsJsonObject("tokens") : new JsonObject();
        String token = MailServer.newToken(16);
        tokens.addProperty(token, email);
        event.add("tokens", tokens);
        return token;
    }

    private static String text(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The event as iCalendar text. */
    static String ical(JsonObject event) {
        // Only UID, SUMMARY, DESCRIPTION, DTSTART/DTEND and EXDATE lines are written. A repeating
        // event gets no RRULE and participants get no ATTENDEE lines, unlike the iCalendar a real
        // calendar server exports for such events.
        StringBuilder b = new StringBuilder();
        b.append("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//stand-in mail server//EN\r\nBEGIN:VEVENT\r\n");
        b.append("UID:").append(event.get("ical_uid").getAsString()).append("\r\n");
        b.append("SUMMARY:").append(escape(event.get("summary").getAsString())).append("\r\n");
        if (!event.get("description").getAsString().isEmpty()) {
            b.append("DESCRIPTION:").append(escape(event.get("description").getAsString())).append("\r\n");
        }
        boolean allDay = event.has("is_all_day") && event.get("is_all_day").getAsBoolean();
        for (String key : new String[]{"dtstart", "dtend"}) {
            if (event.has(key)) {
                long epoch = event.get(key).getAsLong();
                LocalDateTime utc = LocalDateTime.ofEpochSecond(epoch, 0, ZoneOffset.UTC);
                b.append(key.toUpperCase(Locale.ROOT));
                if (allDay) {
                    b.append(";VALUE=DATE:").append(utc.format(ICS_DATE));
                } else {
                    b.append(':').append(utc.format(ICS_TIME)).append('Z');
                }
                b.append("\r\n");
            }
        }
        if (event.has("exdate")) {
            for (JsonElement exdate : event.getAsJsonArray("exdate")) {
                b.append("EXDATE:").append(exdate.getAsString()).append("\r\n");
            }
        }
        b.append("END:VEVENT\r\nEND:VCALENDAR\r\n");
        return b.toString();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }
}
