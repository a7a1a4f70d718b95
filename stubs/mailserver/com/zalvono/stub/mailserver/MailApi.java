/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** SYNO.MailClient.Mailbox, .Label, .Thread, .Message, .Draft and .Attachment. */
final class MailApi {
    private static final int NAME_MAX = 255;
    /** Largest mail (and attachment) the server takes, in bytes. */
    static final long MAX_MAIL_SIZE = 25L * 1024 * 1024;
    static final int ATTACHMENT_TOO_LARGE = 460;

    private MailApi() {
    }

    static void register(MailServer server) {
        server.api("SYNO.MailClient.Mailbox", "entry.cgi", 1, 3, true)
                .on("list", MailApi::mailboxList)
                .on("list_virtual", call -> InfoApi.one("mailbox", new JsonArray()))
                .on("create", MailApi::mailboxCreate)
                .on("set", MailApi::mailboxSet)
                .on("set_subscribed", call -> {
                    Store.Account account = call.account();
                    Store.Mailbox mailbox = account.mailboxByPath(call.params.require("path"));
                    if (mailbox == null) {
                        throw new ApiException(ApiException.MAILBOX_MISSING);
                    }
                    mailbox.subscribed = call.params.bool("subscribed", true);
                    return null;
                })
                .on("delete", MailApi::mailboxDelete);
        server.api("SYNO.MailClient.Label", "entry.cgi", 1, 2, true)
                .on("list", MailApi::labelList)
                .on("create", MailApi::labelCreate)
                .on("set", MailApi::labelSet)
                .on("delete", MailApi::labelDelete);
        server.api("SYNO.MailClient.Thread", "entry.cgi", 1, 8, true)
                .on("list", MailApi::threadList)
                .on("get", MailApi::threadGet)
                .on("check_exist", MailApi::threadCheckExist)
                .on("get_message_offset", MailApi::threadMessageOffset)
                .on("set_mailbox", MailApi::threadSetMailbox)
                .on("delete", MailApi::threadDelete)
                .on("add_label", call -> threadLabel(call, true))
                .on("remove_label", call -> threadLabel(call, false))
                .on("report_spam", MailApi::threadReportSpam)
                .on("set_important", MailApi::threadSetImportant)
                .on("set_read", call -> {
                    Store.Account account = call.account();
                    boolean read = call.params.bool("read", true);
                    for (Store.Message m : threadMessages(account, call.params.longList("id"), conversation(call))) {
                        m.read = read;
                        account.touch(m);
                    }
                    return null;
                });
        server.api("SYNO.MailClient.Message", "entry.cgi", 1, 8, true)
                .on("get", MailApi::messageGet)
                .on("set_read", call -> {
                    Store.Account account = call.account();
                    boolean read = call.params.bool("read", true);
                    for (long id : call.params.longList("id")) {
                        Store.Message m = account.messages.get(id);
                        if (m != null) {
                            m.read = read;
                            account.touch(m);
                        }
                    }
                    return null;
                })
                .on("set_star", call -> {
                    Store.Account account = call.account();
                    boolean star = call.params.bool("star", true);
                    for (long id : call.params.longList("id")) {
                        Store.Message m = account.messages.get(id);
                        if (m != null) {
                            m.star = star;
                            account.touch(m);
                        }
                    }
                    return null;
                })
                .on("set_mailbox", call -> {
                    Store.Account account = call.account();
                    int target = targetMailbox(account, call.params);
                    for (long id : call.params.longList("id")) {
                        Store.Message m = account.messages.get(id);
                        if (m != null) {
                            move(account, m, target);
                        }
                    }
                    return null;
                })
                .on("set_mailbox_single_id", call -> {
                    Store.Account account = call.account();
                    int target = targetMailbox(account, call.params);
                    move(account, account.message(call.params.requireLong("id")), target);
                    return null;
                })
                .on("report_spam", call -> {
                    Store.Account account = call.account();
                    boolean spam = call.params.bool("is_spam", true);
                    for (long id : call.params.longList("id")) {
                        Store.Message m = account.messages.get(id);
                        if (m != null) {
                            move(account, m, spam ? Store.JUNK : Store.INBOX);
                        }
                    }
                    return null;
                });
        server.api("SYNO.MailClient.Draft", "entry.cgi", 1, 3, true)
                .on("create", call -> draftSave(call, null))
                .on("set", call -> draftSave(call, draft(call.account(), call.params.requireLong("id"))))
                .on("get", call -> {
                    Store.Account account = call.account();
                    JsonArray drafts = new JsonArray();
                    for (long id : call.params.longList("id")) {
                        Store.Message m = account.messages.get(id);
                        if (m != null && (m.mailboxId == Store.DRAFTS || m.mailboxId == Store.SCHEDULED)) {
                            drafts.add(messageJson(m, call.baseUrl));
                        }
                    }
                    return InfoApi.one("draft", drafts);
                })
                .on("delete", call -> {
                    Store.Account account = call.account();
                    for (long id : call.params.longList("id")) {
                        Store.Message m = account.messages.get(id);
                        if (m != null && (m.mailboxId == Store.DRAFTS || m.mailboxId == Store.SCHEDULED)) {
                            remove(account, m);
                        }
                    }
                    return null;
                })
                .on("send", call -> draftSend(server, call))
                .on("cancel_schedule", call -> {
                    Store.Account account = call.account();
                    for (long id : call.params.longList("id")) {
                        Store.Message m = account.messages.get(id);
                        if (m != null && m.mailboxId == Store.SCHEDULED) {
                            m.scheduleTime = 0;
                            move(account, m, Store.DRAFTS);
                        }
                    }
                    return null;
                });
        server.api("SYNO.MailClient.Attachment", "entry.cgi", 1, 5, true)
                .on("upload", MailApi::attachmentUpload)
                .on("upload_big_size", FileApi::uploadBig)
                .on("upload_sticker", StickerApi::uploadSticker)
                .on("download", MailApi::attachmentDownload);
    }

    /** The conversation_view param, else the account's setting (true when there is no session). */
    static boolean conversation(MailServer.Call call) {
        boolean fallback = true;
        if (call.session != null) {
            fallback = Params.toBool(call.session.account.generalSetting.get("conversation_view"), true);
        }
        return call.params.bool("conversation_view", fallback);
    }

    // ------------------------------------------------------------------------------------ mailbox

    private static Object mailboxList(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        boolean conversation = conversation(call);
        JsonArray list = new JsonArray();
        boolean subscribedOnly = call.params.bool("subscription", false);
        List<Store.Mailbox> mailboxes = new ArrayList<>(account.mailboxes.values());
        // The virtual mailbox of the mails marked important (the priority mailbox's section).
        mailboxes.add(new Store.Mailbox(Store.IMPORTANT_VIRTUAL, "Important", Store.MAILBOX_ALL));
        for (Store.Mailbox mailbox : mailboxes) {
            if (subscribedOnly && !mailbox.subscribed) {
                continue;
            }
            JsonObject vo = new JsonObject();
            vo.addProperty("id", String.valueOf(mailbox.id));
            vo.addProperty("path", mailbox.id == Store.IMPORTANT_VIRTUAL ? mailbox.name : account.mailboxPath(mailbox.id));
            vo.addProperty("subscribed", mailbox.subscribed);
            vo.addProperty("is_own", true);
            vo.addProperty("owner", "");
            boolean expired = false;
            int unread = 0;
            int total = 0;
            Set<Long> unreadKeys = new LinkedHashSet<>();
            Set<Long> totalKeys = new LinkedHashSet<>();
            for (Store.Message m : account.messages.values()) {
                if (mailbox.id == Store.IMPORTANT_VIRTUAL ? !isImportant(m) : m.mailboxId != mailbox.id) {
                    continue;
                }
                long key = conversation ? m.threadId : m.id;
                totalKeys.add(key);
                if (!m.read) {
                    unreadKeys.add(key);
                }
                if (mailbox.id == Store.SCHEDULED && m.scheduleTime > 0 && m.scheduleTime < Store.now()) {
                    expired = true;
                }
            }
            unread = unreadKeys.size();
            total = totalKeys.size();
            vo.addProperty("has_expired", expired);
            vo.addProperty("my_permission", "mailbox_admin");
            JsonObject additional = new JsonObject();
            additional.addProperty("unread_count", unread);
            additional.addProperty("total_count", total);
            // Mailboxes are not shared here: no one is given a permission on them.
            additional.add("permission", new JsonArray());
            vo.add("additional", additional);
            list.add(vo);
        }
        return InfoApi.one("mailbox", list);
    }

    private static void checkMailboxName(Store.Account account, String name, int parentId, int selfId) throws ApiException {
        if (name == null || name.isEmpty() || name.contains(".")) {
            throw new ApiException(ApiException.MAIL_UNKNOWN);
        }
        if (name.length() > NAME_MAX) {
            throw new ApiException(ApiException.MAILBOX_NAME_TOO_LONG);
        }
        if (parentId != Store.MAILBOX_ALL && !account.mailboxes.containsKey(parentId)) {
            throw new ApiException(ApiException.MAILBOX_PARENT_MISSING);
        }
        for (Store.Mailbox m : account.mailboxes.values()) {
            if (m.id != selfId && m.parentId == parentId && m.name.equalsIgnoreCase(name)) {
                throw new ApiException(ApiException.MAILBOX_DUPLICATE);
            }
        }
    }

    private static Object mailboxCreate(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        String name = call.params.require("name");
        int parentId = call.params.integer("parent_id", Store.MAILBOX_ALL);
        checkMailboxName(account, name, parentId, Integer.MIN_VALUE);
        Store.Mailbox mailbox = new Store.Mailbox(account.nextMailboxId++, name, parentId);
        account.mailboxes.put(mailbox.id, mailbox);
        JsonObject data = new JsonObject();
        data.addProperty("id", mailbox.id);
        return data;
    }

    private static Object mailboxSet(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        Store.Mailbox mailbox = account.mailboxes.get((int) call.params.requireLong("id"));
        if (mailbox == null) {
            throw new ApiException(ApiException.MAILBOX_MISSING);
        }
        if (mailbox.id < 0) {
            throw new ApiException(ApiException.MAIL_UNKNOWN);
        }
        String name = call.params.str("name", mailbox.name);
        int parentId = call.params.has("parent_id") ? call.params.integer("parent_id", Store.MAILBOX_ALL) : mailbox.parentId;
        if (account.subtree(mailbox.id).contains(parentId)) {
            throw new ApiException(ApiException.MAILBOX_PARENT_MISSING);
        }
        checkMailboxName(account, name, parentId, mailbox.id);
        mailbox.name = name;
        mailbox.parentId = parentId;
        return null;
    }

    private static Object mailboxDelete(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        List<Long> ids = call.params.longList("id");
        for (long id : ids) {
            Store.Mailbox mailbox = account.mailboxes.get((int) id);
            if (mailbox == null) {
                throw new ApiException(ApiException.MAILBOX_MISSING);
            }
            if (mailbox.id < 0) {
                throw new ApiException(ApiException.MAIL_UNKNOWN);
            }
        }
        for (long id : ids) {
            if (!account.mailboxes.containsKey((int) id)) {
                continue;
            }
            for (int sub : account.subtree((int) id)) {
                for (Store.Message m : new ArrayList<>(account.messages.values())) {
                    if (m.mailboxId == sub) {
                        remove(account, m);
                    }
                }
                account.mailboxes.remove(sub);
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------------------- label

    private static JsonObject labelJson(Store.Account account, Store.Label label, boolean conversation) {
        JsonObject vo = new JsonObject();
        vo.addProperty("id", label.id);
        vo.addProperty("name", label.name);
        String fullName = labelFullName(account, label);
        vo.addProperty("full_name", fullName);
        vo.addProperty("path", fullName);
        vo.addProperty("text_color", label.textColor);
        vo.addProperty("background_color", label.backgroundColor);
        Set<Long> unread = new LinkedHashSet<>();
        for (Store.Message m : account.messages.values()) {
            if (!m.read && m.labels.contains(label.id) && m.mailboxId != Store.TRASH && m.mailboxId != Store.JUNK) {
                unread.add(conversation ? m.threadId : m.id);
            }
        }
        JsonObject additional = new JsonObject();
        additional.addProperty("unread_count", unread.size());
        vo.add("additional", additional);
        return vo;
    }

    private static String labelFullName(Store.Account account, Store.Label label) {
        Store.Label parent = account.labels.get(label.parentId);
        if (label.parentId == 0 || parent == null || parent == label) {
            return label.name;
        }
        return labelFullName(account, parent) + "/" + label.name;
    }

    private static Object labelList(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        JsonArray list = new JsonArray();
        for (Store.Label label : account.labels.values()) {
            list.add(labelJson(account, label, conversation(call)));
        }
        return InfoApi.one("label", list);
    }

    private static void checkLabelName(Store.Account account, String name, int parentId, int selfId) throws ApiException {
        if (name == null || name.isEmpty()) {
            throw new ApiException(ApiException.MAIL_UNKNOWN);
        }
        if (name.length() > NAME_MAX) {
            throw new ApiException(ApiException.LABEL_NAME_TOO_LONG);
        }
        if (parentId != 0 && !account.labels.containsKey(parentId)) {
            throw new ApiException(ApiException.LABEL_PARENT_MISSING);
        }
        for (Store.Label l : account.labels.values()) {
            if (l.id != selfId && l.parentId == parentId && l.name.equalsIgnoreCase(name)) {
                throw new ApiException(ApiException.LABEL_DUPLICATE);
            }
        }
    }

    private static Object labelCreate(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        String name = call.params.require("name");
        int parentId = Math.max(0, call.params.integer("parent_id", 0));
        checkLabelName(account, name, parentId, Integer.MIN_VALUE);
        Store.Label label = new Store.Label(account.nextLabelId++, name, parentId,
                call.params.str("text_color", "FFFFFF"), call.params.str("background_color", "888888"));
        account.labels.put(label.id, label);
        JsonObject data = new JsonObject();
        data.addProperty("id", label.id);
        return data;
    }

    private static Object labelSet(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        Store.Label label = account.labels.get((int) call.params.requireLong("id"));
        if (label == null) {
            throw new ApiException(ApiException.LABEL_MISSING);
        }
        String name = call.params.str("name", label.name);
        int parentId = call.params.has("parent_id") ? Math.max(0, call.params.integer("parent_id", 0)) : label.parentId;
        if (parentId == label.id) {
            throw new ApiException(ApiException.LABEL_PARENT_MISSING);
        }
        checkLabelName(account, name, parentId, label.id);
        label.name = name;
        label.parentId = parentId;
        label.textColor = call.params.str("text_color", label.textColor);
        label.backgroundColor = call.params.str("background_color", label.backgroundColor);
        for (Store.Message m : account.messages.values()) {
            if (m.labels.contains(label.id)) {
                account.touch(m);
            }
        }
        return null;
    }

    private static Object labelDelete(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        for (long id : call.params.longList("id")) {
            if (account.labels.remove((int) id) == null) {
                continue;
            }
            for (Store.Message m : account.messages.values()) {
                if (m.labels.remove((int) id)) {
                    account.touch(m);
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------- thread

    /** The conditions of a thread list, same names OR-ed, different names AND-ed. */
    private static final class Conditions {
        final Map<String, List<String>> byName = new LinkedHashMap<>();

        Conditions(Params params) {
            for (JsonElement item : params.list("condition")) {
                if (!item.isJsonObject()) {
                    continue;
                }
                JsonObject o = item.getAsJsonObject();
                JsonElement name = o.get("name");
                JsonElement value = o.get("value");
                if (name == null || !name.isJsonPrimitive()) {
                    continue;
                }
                String v = value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
                byName.computeIfAbsent(name.getAsString(), k -> new ArrayList<>()).add(v);
            }
        }

        List<Integer> mailboxes() {
            List<Integer> out = new ArrayList<>();
            for (String v : byName.getOrDefault("mailbox", List.of())) {
                Long id = Params.toLongOrNull(Params.parseJsonOrString(v));
                if (id != null) {
                    out.add(id.intValue());
                }
            }
            return out;
        }

        long modifiedAfter() {
            long after = Long.MIN_VALUE;
            for (String v : byName.getOrDefault("modified_after", List.of())) {
                after = Math.max(after, Params.toLong(Params.parseJsonOrString(v), Long.MIN_VALUE));
            }
            return after;
        }

        boolean matches(Store.Message m, String me) {
            for (Map.Entry<String, List<String>> e : byName.entrySet()) {
                if (e.getKey().equals("modified_after")) {
                    continue;
                }
                boolean any = false;
                for (String value : e.getValue()) {
                    if (matchOne(e.getKey(), value, m, me)) {
                        any = true;
                        break;
                    }
                }
                if (!any) {
                    return false;
                }
            }
            if (!byName.containsKey("mailbox") && (m.mailboxId == Store.TRASH || m.mailboxId == Store.JUNK)) {
                return false;
            }
            return true;
        }

        private static boolean matchOne(String name, String value, Store.Message m, String me) {
            String v = value.toLowerCase(Locale.ROOT);
            long number = Params.toLong(Params.parseJsonOrString(value), 0);
            switch (name) {
                case "mailbox":
                    if (number == Store.MAILBOX_ALL) {
                        return m.mailboxId != Store.TRASH && m.mailboxId != Store.JUNK;
                    }
                    if (number == Store.STARRED_VIRTUAL) {
                        return m.star && m.mailboxId != Store.TRASH && m.mailboxId != Store.JUNK;
                    }
                    if (number == Store.IMPORTANT_VIRTUAL) {
                        return isImportant(m);
                    }
                    return m.mailboxId == number;
                case "label":
                    return m.labels.contains((int) number);
                case "starred":
                    return m.star == Params.toBool(Params.parseJsonOrString(value), true);
                case "unread":
                    return !m.read == Params.toBool(Params.parseJsonOrString(value), true);
                case "has_attachment":
                    return !m.attachments.isEmpty() == Params.toBool(Params.parseJsonOrString(value), true);
                case "from":
                    return m.from.toLowerCase(Locale.ROOT).contains(v);
                case "to":
                    return String.join(",", m.to).toLowerCase(Locale.ROOT).contains(v)
                            || String.join(",", m.cc).toLowerCase(Locale.ROOT).contains(v)
                            || String.join(",", m.bcc).toLowerCase(Locale.ROOT).contains(v);
                case "subject":
                    return m.subject.toLowerCase(Locale.ROOT).contains(v);
                case "keyword":
                    return new KeywordReader(value, m, me).or(null);
                case "text": // the keyword's plain words
                    return m.subject.toLowerCase(Locale.ROOT).contains(v)
                            || m.bodyPlain().toLowerCase(Locale.ROOT).contains(v)
                            || m.from.toLowerCase(Locale.ROOT).contains(v)
                            || String.join(",", m.to).toLowerCase(Locale.ROOT).contains(v);
                case "after":
                    return m.arrivalTime >= number;
                case "before":
                    return m.arrivalTime < number;
                case "larger":
                    return m.size() > number;
                case "smaller":
                    return m.size() < number;
                default:
                    return true;
            }
        }
    }

    /**
     * Reads a keyword's search forms: from:(...), to:(...), me (the account's address) in them, AND, OR and
     * parentheses; a run of other words matches as one phrase in the subject, body, from or to, as plain words did.
     */
    private static final class KeywordReader {
        final List<String> tokens = new ArrayList<>();
        final Store.Message m;
        final String me;
        int i;

        KeywordReader(String keyword, Store.Message m, String me) {
            Matcher t = Pattern.compile("[()]|[^\\s()]+").matcher(keyword);
            while (t.find()) {
                tokens.add(t.group());
            }
            this.m = m;
            this.me = me;
        }

        /** Both sides are always read, so the reader moves past them. */
        boolean or(String field) {
            boolean r = and(field);
            while (take("OR")) {
                r |= and(field);
            }
            return r;
        }

        boolean and(String field) {
            boolean r = term(field);
            while (take("AND")) {
                r &= term(field);
            }
            return r;
        }

        boolean term(String field) {
            if (take("(")) {
                boolean r = or(field);
                take(")");
                return r;
            }
            if (take("from:") || take("to:")) {
                String f = tokens.get(i - 1);
                return term(f.substring(0, f.length() - 1));
            }
            StringBuilder phrase = new StringBuilder();
            while (i < tokens.size() && !tokens.get(i).matches("[()]|AND|OR|from:|to:")) {
                phrase.append(phrase.length() == 0 ? "" : " ").append(tokens.get(i++));
            }
            String word = phrase.toString();
            return Conditions.matchOne(field == null ? "text" : field, field != null && word.equals("me") ? me : word, m, me);
        }

        boolean take(String token) {
            if (i < tokens.size() && tokens.get(i).equals(token)) {
                i++;
                return true;
            }
            return false;
        }
    }

    private static long threadKey(Store.Message m, boolean conversation) {
        return conversation ? m.threadId : m.id;
    }

    /** The messages a thread id stands for: the whole conversation, or the one message. */
    private static List<Store.Message> threadMessages(Store.Account account, long threadId, boolean conversation) {
        if (conversation) {
            return account.threadMessages(threadId);
        }
        Store.Message m = account.messages.get(threadId);
        return m == null ? new ArrayList<>() : new ArrayList<>(List.of(m));
    }

    private static List<Store.Message> threadMessages(Store.Account account, List<Long> threadIds, boolean conversation) {
        List<Store.Message> out = new ArrayList<>();
        for (long id : threadIds) {
            out.addAll(threadMessages(account, id, conversation));
        }
        return out;
    }

    /** Ordered thread keys of the messages matching the conditions, newest first. */
    private static List<Long> matchingThreads(Store.Account account, Conditions conditions, boolean conversation) {
        Map<Long, Long> newest = new LinkedHashMap<>();
        for (Store.Message m : account.messages.values()) {
            if (conditions.matches(m, account.email)) {
                newest.merge(threadKey(m, conversation), m.arrivalTime, Math::max);
            }
        }
        long modifiedAfter = conditions.modifiedAfter();
        List<Long> keys = new ArrayList<>();
        for (long key : newest.keySet()) {
            if (modifiedAfter == Long.MIN_VALUE || threadLastModified(account, key, conversation) >= modifiedAfter) {
                keys.add(key);
            }
        }
        keys.sort(Comparator.comparing((Long k) -> newest.get(k)).reversed().thenComparing(Comparator.reverseOrder()));
        return keys;
    }

    private static long threadLastModified(Store.Account account, long key, boolean conversation) {
        long last = 0;
        for (Store.Message m : threadMessages(account, key, conversation)) {
            last = Math.max(last, m.lastModified);
        }
        return last;
    }

    /** ThreadVo; view = the mailboxes being looked at (Trash/Junk/Scheduled shown only there). */
    private static JsonObject threadJson(Store.Account account, long key, boolean conversation, List<Integer> view) {
        List<Store.Message> all = threadMessages(account, key, conversation);
        all.sort(Comparator.comparingLong((Store.Message m) -> m.arrivalTime).thenComparingLong(m -> m.id));
        boolean hiddenView = false;
        for (int v : view) {
            if (v == Store.TRASH || v == Store.JUNK || v == Store.SCHEDULED) {
                hiddenView = true;
            }
        }
        JsonArray messages = new JsonArray();
        JsonArray drafts = new JsonArray();
        int unread = 0;
        boolean star = false;
        boolean important = false;
        long lastModified = 0;
        Set<Integer> labelIds = new LinkedHashSet<>();
        for (Store.Message m : all) {
            lastModified = Math.max(lastModified, m.lastModified);
            if (m.mailboxId == Store.DRAFTS) {
                drafts.add(previewJson(m));
                continue;
            }
            boolean hiddenBox = m.mailboxId == Store.TRASH || m.mailboxId == Store.JUNK || m.mailboxId == Store.SCHEDULED;
            if (conversation && (hiddenView ? !view.contains(m.mailboxId) : hiddenBox)) {
                continue;
            }
            messages.add(previewJson(m));
            if (!m.read) {
                unread++;
            }
            star |= m.star;
            important |= m.important;
            labelIds.addAll(m.labels);
        }
        JsonArray labels = new JsonArray();
        for (int id : labelIds) {
            Store.Label label = account.labels.get(id);
            if (label != null) {
                labels.add(labelJson(account, label, conversation));
            }
        }
        JsonObject vo = new JsonObject();
        vo.addProperty("id", key);
        vo.addProperty("star", star ? 1 : 0);
        vo.addProperty("unread", unread);
        vo.addProperty("important", important);
        // 0 = not important, 1 = marked by the user (the only way a mail gets important here).
        vo.addProperty("important_reason", important ? 1 : 0);
        vo.addProperty("is_mail_merge", false);
        vo.addProperty("last_modified", lastModified);
        JsonObject summary = account.aiSummaries.get(AiApi.summaryKey(key, conversation));
        if (summary != null) {
            vo.add("ai_summary_generated_time", summary.get("generated_time"));
        }
        vo.add("label", labels);
        vo.add("message", messages);
        vo.add("draft", drafts);
        return vo;
    }

    private static Object threadList(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        boolean conversation = conversation(call);
        Conditions conditions = new Conditions(call.params);
        List<Long> keys = matchingThreads(account, conditions, conversation);
        int offset = Math.max(0, call.params.integer("offset", 0));
        int limit = call.params.integer("limit", -1);
        int end = limit < 0 ? keys.size() : Math.min(keys.size(), offset + limit);
        JsonArray threads = new JsonArray();
        for (int i = offset; i < end; i++) {
            threads.add(threadJson(account, keys.get(i), conversation, conditions.mailboxes()));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", keys.size());
        data.add("thread", threads);
        return data;
    }

    private static Object threadGet(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        boolean conversation = conversation(call);
        JsonArray threads = new JsonArray();
        List<Integer> everything = List.of(Store.TRASH, Store.JUNK, Store.SCHEDULED, Store.INBOX, Store.ARCHIVED, Store.SENT);
        for (long id : call.params.longList("id")) {
            List<Store.Message> messages = threadMessages(account, id, conversation);
            if (messages.isEmpty()) {
                continue;
            }
            List<Integer> view = new ArrayList<>(everything);
            for (Store.Mailbox mailbox : account.mailboxes.values()) {
                view.add(mailbox.id);
            }
            threads.add(threadJson(account, id, conversation, view));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", threads.size());
        data.add("thread", threads);
        return data;
    }

    private static Object threadCheckExist(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        boolean conversation = conversation(call);
        boolean byLabel = call.params.has("label_id");
        long target = byLabel ? call.params.lng("label_id", 0) : call.params.lng("mailbox_id", Store.MAILBOX_ALL);
        JsonArray present = new JsonArray();
        for (long id : call.params.longList("id")) {
            for (Store.Message m : threadMessages(account, id, conversation)) {
                boolean in;
                if (byLabel) {
                    in = m.labels.contains((int) target);
                } else if (target == Store.MAILBOX_ALL) {
                    in = m.mailboxId != Store.TRASH && m.mailboxId != Store.JUNK;
                } else if (target == Store.STARRED_VIRTUAL) {
                    in = m.star && m.mailboxId != Store.TRASH && m.mailboxId != Store.JUNK;
                } else {
                    in = m.mailboxId == target;
                }
                if (in) {
                    present.add(id);
                    break;
                }
            }
        }
        return InfoApi.one("id", present);
    }

    private static Object threadMessageOffset(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        boolean conversation = conversation(call);
        String rfcId = call.params.require("msg_id");
        Store.Message found = null;
        for (Store.Message m : account.messages.values()) {
            if (m.rfcMessageId.equals(rfcId) || m.rfcMessageId.equals("<" + rfcId + ">")) {
                found = m;
            }
        }
        if (found == null) {
            throw new ApiException(ApiException.MAIL_UNKNOWN);
        }
        Params params = new Params();
        JsonArray condition = new JsonArray();
        JsonObject mailboxCondition = new JsonObject();
        mailboxCondition.addProperty("name", "mailbox");
        mailboxCondition.addProperty("value", String.valueOf(found.mailboxId));
        condition.add(mailboxCondition);
        params.putJson("condition", condition);
        List<Long> keys = matchingThreads(account, new Conditions(params), conversation);
        long key = threadKey(found, conversation);
        JsonObject data = new JsonObject();
        data.addProperty("mailbox_id", found.mailboxId);
        data.addProperty("thread_id", key);
        data.addProperty("offset", Math.max(0, keys.indexOf(key)));
        return data;
    }

    private static Object threadSetMailbox(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        int target = targetMailbox(account, call.params);
        int source = call.params.integer("operate_mailbox_id", Store.MAILBOX_ALL);
        for (Store.Message m : threadMessages(account, call.params.longList("id"), conversation(call))) {
            if (m.mailboxId == Store.DRAFTS || m.mailboxId == Store.SCHEDULED) {
                continue;
            }
            if (source == Store.MAILBOX_ALL || source == Store.STARRED_VIRTUAL || m.mailboxId == source
                    || !conversation(call)) {
                move(account, m, target);
            }
        }
        return null;
    }

    private static Object threadDelete(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        for (Store.Message m : threadMessages(account, call.params.longList("id"), conversation(call))) {
            remove(account, m);
        }
        return null;
    }

    private static Object threadLabel(MailServer.Call call, boolean add) throws ApiException {
        Store.Account account = call.account();
        List<Long> labelIds = call.params.longList("label_id");
        for (long labelId : labelIds) {
            if (!account.labels.containsKey((int) labelId)) {
                throw new ApiException(ApiException.LABEL_MISSING);
            }
        }
        for (Store.Message m : threadMessages(account, call.params.longList("id"), conversation(call))) {
            if (m.mailboxId == Store.DRAFTS) {
                continue;
            }
            boolean changed = false;
            for (long labelId : labelIds) {
                changed |= add ? m.labels.add((int) labelId) : m.labels.remove((int) labelId);
            }
            if (changed) {
                account.touch(m);
            }
        }
        return null;
    }

    private static Object threadReportSpam(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        boolean spam = call.params.bool("is_spam", true);
        int source = call.params.integer("operate_mailbox_id", Store.MAILBOX_ALL);
        for (Store.Message m : threadMessages(account, call.params.longList("id"), conversation(call))) {
            if (m.mailboxId == Store.DRAFTS || m.mailboxId == Store.SCHEDULED) {
                continue;
            }
            if (spam) {
                if (m.mailboxId != Store.JUNK && (source == Store.MAILBOX_ALL || m.mailboxId == source)) {
                    move(account, m, Store.JUNK);
                }
            } else if (m.mailboxId == Store.JUNK) {
                move(account, m, Store.INBOX);
            }
        }
        return null;
    }

    /** Thread set_important: id[], is_important; marks or unmarks every message of the threads. */
    private static Object threadSetImportant(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        boolean important = call.params.bool("is_important", true);
        List<Long> ids = call.params.longList("id");
        if (ids.isEmpty()) {
            throw new ApiException(ApiException.MISSING_PARAM);
        }
        for (Store.Message m : threadMessages(account, ids, conversation(call))) {
            if (m.important != important) {
                m.important = important;
                account.touch(m);
            }
        }
        return null;
    }

    /** Marked important and in none of Trash, Junk, Drafts: what the Important mailbox shows. */
    static boolean isImportant(Store.Message m) {
        return m.important && m.mailboxId != Store.TRASH && m.mailboxId != Store.JUNK && m.mailboxId != Store.DRAFTS;
    }

    /** The subjects of an account's mails marked important (Thread set_important), in store order. */
    static List<String> importantSubjects(Store.Account account) {
        List<String> out = new ArrayList<>();
        for (Store.Message m : account.messages.values()) {
            if (m.important) {
                out.add(m.subject);
            }
        }
        return out;
    }

    private static int targetMailbox(Store.Account account, Params params) throws ApiException {
        int target = (int) params.requireLong("mailbox_id");
        if (!account.mailboxes.containsKey(target)) {
            throw new ApiException(ApiException.MAIL_TARGET_MAILBOX_MISSING);
        }
        return target;
    }

    /** Moves a message and marks its whole conversation modified. */
    static void move(Store.Account account, Store.Message m, int mailboxId) {
        m.mailboxId = mailboxId;
        touchThread(account, m.threadId);
    }

    static void remove(Store.Account account, Store.Message m) {
        account.messages.remove(m.id);
        touchThread(account, m.threadId);
    }

    static void touchThread(Store.Account account, long threadId) {
        for (Store.Message other : account.threadMessages(threadId)) {
            account.touch(other);
        }
    }

    // ------------------------------------------------------------------------------------ message

    private static Object messageGet(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        JsonArray list = new JsonArray();
        for (long id : call.params.longList("id")) {
            Store.Message m = account.messages.get(id);
            if (m == null) {
                JsonObject failed = new JsonObject();
                failed.addProperty("id", id);
                failed.addProperty("has_fail", true);
                list.add(failed);
            } else {
                list.add(messageJson(m, call.baseUrl));
            }
        }
        return InfoApi.one("message", list);
    }

    private static JsonArray strings(List<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(s);
        }
        return a;
    }

    /** MessagePreviewVo. */
    static JsonObject previewJson(Store.Message m) {
        JsonObject vo = new JsonObject();
        vo.addProperty("id", m.id);
        vo.addProperty("rfc_message_id", m.rfcMessageId);
        vo.addProperty("from", m.from);
        vo.addProperty("subject", m.subject);
        List<String> recipients = new ArrayList<>(m.to);
        recipients.addAll(m.cc);
        vo.add("recipients", strings(recipients));
        vo.addProperty("body_preview", Mail.preview(m.bodyPlain()));
        vo.addProperty("arrival_time", m.arrivalTime);
        vo.addProperty("last_modified", m.lastModified);
        vo.addProperty("reply_to", m.replyTo);
        vo.addProperty("thread_id", m.threadId);
        vo.addProperty("mailbox_id", m.mailboxId);
        vo.addProperty("replied", m.replied);
        vo.addProperty("forwarded", m.forwarded);
        vo.addProperty("star", m.star ? 1 : 0);
        vo.addProperty("type", m.type);
        vo.addProperty("is_expired", isExpired(m));
        vo.addProperty("read", m.read);
        JsonArray attachments = new JsonArray();
        for (Store.Attachment a : m.attachments) {
            if (!a.inline) {
                attachments.add(a.name);
            }
        }
        vo.add("attachment", attachments);
        return vo;
    }

    private static boolean isExpired(Store.Message m) {
        return m.mailboxId == Store.SCHEDULED && m.scheduleTime > 0 && m.scheduleTime < Store.now();
    }

    /** MessageVo; src="cid:X" of its attachment X points at this server's download of it, on the base URL of the request; an img without syno-mc-cid (as other mail clients write it) gets X as its syno-mc-cid. */
    static JsonObject messageJson(Store.Message m, String baseUrl) {
        JsonObject vo = previewJson(m);
        vo.remove("recipients");
        vo.addProperty("has_fail", false);
        vo.addProperty("draft_type", m.draftType);
        vo.add("to", strings(m.to));
        vo.add("cc", strings(m.cc));
        vo.add("bcc", strings(m.bcc));
        vo.add("rfc_reply_to", strings(m.rfcReplyTo));
        if (m.scheduleTime > 0) {
            vo.addProperty("schedule_time", m.scheduleTime);
        }
        JsonObject body = new JsonObject();
        body.addProperty("plain", m.bodyPlain());
        String html = m.bodyHtml();
        for (Store.Attachment a : m.attachments) {
            html = html.replaceAll("(<img(?![^>]*syno-mc-cid)[^>]*" + Pattern.quote("src=\"cid:" + a.contentId + "\"") + ")", "$1 syno-mc-cid=\"" + Matcher.quoteReplacement(a.contentId) + "\"")
                    .replace("src=\"cid:" + a.contentId + "\"",
                    "src=\"" + baseUrl + "webapi/entry.cgi?api=SYNO.MailClient.Attachment&method=download&version=1&id=" + a.id + "\"");
        }
        body.addProperty("html", html);
        body.addProperty("truncated", false);
        body.add("blockquote", new JsonArray());
        vo.add("body", body);
        JsonArray attachments = new JsonArray();
        for (Store.Attachment a : m.attachments) {
            attachments.add(attachmentJson(a, m.id));
        }
        vo.add("attachment", attachments);
        return vo;
    }

    static JsonObject attachmentJson(Store.Attachment a, long messageId) {
        JsonObject vo = new JsonObject();
        vo.addProperty("id", a.id);
        vo.addProperty("name", a.name);
        vo.addProperty("size", a.data.length);
        vo.addProperty("part_id", a.partId);
        vo.addProperty("msg_id", messageId);
        vo.addProperty("content_type", a.contentType);
        vo.addProperty("content_id", a.contentId);
        vo.addProperty("is_inline", a.inline);
        return vo;
    }

    // -------------------------------------------------------------------------------------- draft

    private static Store.Message draft(Store.Account account, long id) throws ApiException {
        Store.Message m = account.messages.get(id);
        if (m == null || (m.mailboxId != Store.DRAFTS && m.mailboxId != Store.SCHEDULED)) {
            throw new ApiException(ApiException.DRAFT_MISSING);
        }
        return m;
    }

    /** Draft create (existing == null) or set: fills the draft from the params. */
    private static Object draftSave(MailServer.Call call, Store.Message existing) throws ApiException {
        Store.Account account = call.account();
        Store.Message draft = fillDraft(account, call.params, existing);
        JsonObject data = new JsonObject();
        data.addProperty("id", draft.id);
        JsonArray attachments = new JsonArray();
        for (Store.Attachment a : draft.attachments) {
            attachments.add(attachmentJson(a, draft.id));
        }
        data.add("attachment", attachments);
        return data;
    }

    private static Store.Message fillDraft(Store.Account account, Params params, Store.Message existing) throws ApiException {
        long referTo = params.lng("refer_to", existing != null ? existing.referTo : 0);
        Store.Message refer = referTo != 0 ? account.messages.get(referTo) : null;
        // Attachments kept by id (of this draft or of the mail it refers to) or part_id+msg_id.
        List<Store.Attachment> attachments = new ArrayList<>();
        for (JsonElement item : params.list("attachment")) {
            Store.Attachment a;
            if (item.isJsonObject()) {
                JsonObject o = item.getAsJsonObject();
                if (o.has("id") && Params.toLong(o.get("id"), 0) != 0) {
                    a = findAttachment(account, Params.toLong(o.get("id"), 0));
                } else {
                    a = findPart(account, Params.toLong(o.get("msg_id"), 0), o.has("part_id") ? o.get("part_id").getAsString() : "");
                }
            } else {
                a = findAttachment(account, Params.toLong(item, 0));
            }
            if (a == null) {
                throw new ApiException(ApiException.ATTACHMENT_INVALID);
            }
            attachments.add(a);
        }
        for (long id : params.longList("temp_attachment")) {
            Store.Attachment upload = account.uploads.get(id);
            if (upload == null) {
                throw new ApiException(ApiException.ATTACHMENT_INVALID);
            }
            attachments.add(upload);
        }
        Store.Message draft = existing;
        if (draft == null) {
            draft = account.newMessage(Store.DRAFTS, refer != null ? refer.threadId : 0);
            draft.read = true;
        }
        draft.referTo = referTo;
        draft.from = params.str("from", draft.from.isEmpty() ? "\"" + account.name + "\" <" + account.email + ">" : draft.from);
        if (params.has("to") || existing == null) {
            draft.to = params.strList("to");
        }
        if (params.has("cc") || existing == null) {
            draft.cc = params.strList("cc");
        }
        if (params.has("bcc") || existing == null) {
            draft.bcc = params.strList("bcc");
        }
        draft.subject = params.str("subject", draft.subject);
        if (params.has("body")) {
            draft.isPlain = params.bool("is_plain", false);
            if (draft.isPlain) {
                draft.plain = params.str("body");
                draft.html = "";
            } else {
                draft.html = params.str("body");
                draft.plain = "";
            }
        }
        draft.draftType = params.integer("draft_type", draft.draftType);
        if (refer != null) {
            draft.inReplyTo = refer.rfcMessageId;
            draft.replyTo = refer.id;
        }
        List<Store.Attachment> before = new ArrayList<>(draft.attachments);
        draft.attachments.clear();
        int part = 2;
        for (Store.Attachment a : attachments) {
            if (account.uploads.containsKey(a.id) || !before.contains(a) || draft.attachments.contains(a)) {
                Store.Attachment copy = new Store.Attachment(account.uploads.containsKey(a.id) ? a.id : account.newAttachmentId(),
                        a.name, a.contentType, a.data, a.inline, a.contentId);
                a = copy;
            }
            a.partId = String.valueOf(part++);
            draft.attachments.add(a);
        }
        draft.arrivalTime = Store.now();
        account.touch(draft);
        touchThread(account, draft.threadId);
        return draft;
    }

    private static Store.Attachment findAttachment(Store.Account account, long id) {
        Store.Attachment upload = account.uploads.get(id);
        if (upload != null) {
            return upload;
        }
        for (Store.Message m : account.messages.values()) {
            for (Store.Attachment a : m.attachments) {
                if (a.id == id) {
                    return a;
                }
            }
        }
        return null;
    }

    private static Store.Attachment findPart(Store.Account account, long messageId, String partId) {
        Store.Message m = account.messages.get(messageId);
        if (m == null) {
            return null;
        }
        for (Store.Attachment a : m.attachments) {
            if (a.partId.equals(partId)) {
                return a;
            }
        }
        return null;
    }

    /** Send an existing draft (id) or a new mail from the params; copy_to, schedule_time. */
    private static Object draftSend(MailServer server, MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        Params params = call.params;
        boolean existingOnly = params.has("id") && !params.has("subject") && !params.has("to") && !params.has("body");
        Store.Message mail;
        boolean created = false;
        if (existingOnly) {
            mail = draft(account, params.requireLong("id"));
        } else {
            Store.Message existing = params.has("id") ? account.messages.get(params.lng("id", 0)) : null;
            if (existing != null && existing.mailboxId != Store.DRAFTS && existing.mailboxId != Store.SCHEDULED) {
                existing = null;
            }
            mail = fillDraft(account, params, existing);
            created = existing == null;
        }
        try {
            return send(server, account, mail, params);
        } catch (ApiException e) {
            if (created) {
                // A mail made only to be sent is not kept when it can't go out.
                account.messages.remove(mail.id);
            }
            throw e;
        }
    }

    private static Object send(MailServer server, Store.Account account, Store.Message mail, Params params) throws ApiException {
        List<String> recipients = new ArrayList<>(mail.to);
        recipients.addAll(mail.cc);
        recipients.addAll(mail.bcc);
        recipients.removeIf(r -> Mail.bareAddress(r).isEmpty());
        if (recipients.isEmpty()) {
            throw new ApiException(ApiException.SMTP_NO_RECIPIENT);
        }
        JsonArray invalid = new JsonArray();
        for (String r : recipients) {
            String bare = Mail.bareAddress(r);
            if (!bare.contains("@") || (isLocalDomain(server.store, bare) && server.store.findByAddress(bare) == null)) {
                invalid.add(bare);
            }
        }
        if (invalid.size() > 0) {
            JsonObject errors = new JsonObject();
            errors.add("invalid_recipient", invalid);
            throw new ApiException(ApiException.SMTP_RECIPIENT_UNAVAILABLE, errors);
        }
        List<Long> copyTo = params.longList("copy_to");
        for (long box : copyTo) {
            if (!account.mailboxes.containsKey((int) box)) {
                throw new ApiException(ApiException.MAIL_TARGET_MAILBOX_MISSING);
            }
        }
        mail.copyTo = copyTo;
        long scheduleTime = params.lng("schedule_time", 0);
        if (scheduleTime > Store.now()) {
            mail.scheduleTime = scheduleTime;
            move(account, mail, Store.SCHEDULED);
            mail.type = Store.TYPE_SCHEDULED;
        } else {
            deliver(server.store, account, mail);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", mail.id);
        return data;
    }

    private static boolean isLocalDomain(Store store, String address) {
        String domain = Mail.domainOf(address);
        for (Store.Account a : store.accounts.values()) {
            if (Mail.domainOf(a.email).equalsIgnoreCase(domain)) {
                return true;
            }
        }
        return false;
    }

    /** Sends a mail now: into Sent, copies into copy_to, and an unread copy into each local recipient's Inbox. */
    static void deliver(Store store, Store.Account sender, Store.Message mail) {
        mail.scheduleTime = 0;
        mail.read = true;
        mail.arrivalTime = Store.now();
        move(sender, mail, Store.SENT);
        mail.type = Store.TYPE_SENT;
        Store.Message refer = mail.referTo != 0 ? sender.messages.get(mail.referTo) : null;
        if (refer != null) {
            if (mail.draftType == 2) {
                refer.forwarded = true;
            } else {
                refer.replied = true;
            }
            sender.touch(refer);
        }
        for (long box : mail.copyTo) {
            if (sender.mailboxes.containsKey((int) box) && box != Store.SENT) {
                Store.Message copy = copyInto(sender, mail, (int) box);
                copy.read = true;
            }
        }
        Set<Store.Account> delivered = new LinkedHashSet<>();
        List<String> recipients = new ArrayList<>(mail.to);
        recipients.addAll(mail.cc);
        recipients.addAll(mail.bcc);
        // Only recipients that match a local account get a copy. Mail to any other address is
        // accepted and then goes nowhere, whereas a real mail server passes it on over SMTP.
        for (String r : recipients) {
            Store.Account target = store.findByAddress(r);
            if (target != null && delivered.add(target)) {
                Store.Message copy = copyInto(target, mail, Store.INBOX);
                copy.bcc = new ArrayList<>();
                copy.read = false;
                PushApi.newMail(store, target, copy);
            }
        }
    }

    /** A copy of a mail in an account's mailbox, threaded with the mail it replies to if that account has it. */
    private static Store.Message copyInto(Store.Account account, Store.Message mail, int mailboxId) {
        long threadId = 0;
        for (Store.Message m : account.messages.values()) {
            if (m.rfcMessageId.equals(mail.rfcMessageId) || m.rfcMessageId.equals(mail.inReplyTo)) {
                threadId = m.threadId;
                break;
            }
        }
        Store.Message copy = account.newMessage(mailboxId, threadId);
        copy.rfcMessageId = mail.rfcMessageId;
        copy.from = mail.from;
        copy.to = new ArrayList<>(mail.to);
        copy.cc = new ArrayList<>(mail.cc);
        copy.bcc = new ArrayList<>(mail.bcc);
        copy.rfcReplyTo = new ArrayList<>(mail.rfcReplyTo);
        copy.inReplyTo = mail.inReplyTo;
        copy.subject = mail.subject;
        copy.html = mail.html;
        copy.plain = mail.plain;
        copy.isPlain = mail.isPlain;
        for (Store.Attachment a : mail.attachments) {
            Store.Attachment c = new Store.Attachment(account.newAttachmentId(), a.name, a.contentType, a.data, a.inline, a.contentId);
            c.partId = a.partId;
            copy.attachments.add(c);
        }
        touchThread(account, copy.threadId);
        return copy;
    }

    /** Sends the scheduled mails whose time has come. */
    static void sendDueScheduled(Store store) {
        long now = Store.now();
        for (Store.Account account : store.accounts.values()) {
            for (Store.Message m : new ArrayList<>(account.messages.values())) {
                if (m.mailboxId == Store.SCHEDULED && m.scheduleTime > 0 && m.scheduleTime <= now) {
                    deliver(store, account, m);
                }
            }
        }
    }

    // --------------------------------------------------------------------------------- attachment

    private static Object attachmentUpload(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        if (call.params.files.isEmpty()) {
            throw new ApiException(ApiException.ATTACHMENT_INVALID);
        }
        Params.FilePart file = call.params.files.get(0);
        if (file.data.length > MAX_MAIL_SIZE) {
            throw new ApiException(ATTACHMENT_TOO_LARGE);
        }
        String name = call.params.str("name", file.fileName);
        boolean inline = call.params.bool("is_inline", false);
        String type = file.contentType != null && !file.contentType.isEmpty() && !file.contentType.startsWith("application/octet-stream")
                ? file.contentType : Mail.guessContentType(name);
        long id = account.newAttachmentId();
        String contentId = "part" + id + "." + Store.now() + "@" + Mail.domainOf(account.email);
        Store.Attachment attachment = new Store.Attachment(id, name, type, file.data, inline, contentId);
        account.uploads.put(id, attachment);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("content_id", contentId);
        return data;
    }

    private static Object attachmentDownload(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        Store.Attachment attachment;
        long id = call.params.lng("id", 0);
        if (id != 0) {
            attachment = findAttachment(account, id);
        } else {
            attachment = findPart(account, call.params.lng("msg_id", 0), call.params.str("part_id", ""));
        }
        if (attachment == null) {
            throw new ApiException(ApiException.ATTACHMENT_INVALID);
        }
        // "thumb" answers the original: no thumbnails are made here.
        return new MailServer.Download(attachment.name, attachment.contentType, attachment.data);
    }
}
