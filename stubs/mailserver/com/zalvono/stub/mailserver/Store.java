/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The in-memory state: accounts with their mailboxes, labels, messages, uploads and settings. */
final class Store {
    static final int MAILBOX_ALL = 0;
    static final int INBOX = -1;
    static final int ARCHIVED = -2;
    static final int DRAFTS = -3;
    static final int SENT = -4;
    static final int JUNK = -5;
    static final int TRASH = -6;
    static final int SCHEDULED = -7;
    /** A message's type as the app reads it: a draft, a sent mail or a scheduled one (0: received). */
    static final int TYPE_DRAFT = 1;
    static final int TYPE_SENT = 2;
    static final int TYPE_SCHEDULED = 3;
    static final int STARRED_VIRTUAL = -30;
    /** The mails marked important (Thread set_important), listed as the mailbox "Important". */
    static final int IMPORTANT_VIRTUAL = -31;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Public share links: token -> file. */
    final Map<String, Attachment> shareLinks = new LinkedHashMap<>();
    /** The notification service served here: its targets and this server's token there. */
    final PushApi.Registry pushRegistry = new PushApi.Registry();
    private long nextMessageId = 1;
    private long nextThreadId = 1;
    private long nextAttachmentId = 1;

    long newMessageId() {
        return nextMessageId++;
    }

    long newThreadId() {
        return nextThreadId++;
    }

    long newAttachmentId() {
        return nextAttachmentId++;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    Account addAccount(String name, String password, String email) {
        Account account = new Account(name, password, email);
        accounts.put(name, account);
        return account;
    }

    Account findByAddress(String address) {
        String bare = Mail.bareAddress(address);
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(bare)) {
                return a;
            }
        }
        return null;
    }

    static final class Mailbox {
        final int id;
        String name;
        int parentId;
        boolean subscribed = true;

        Mailbox(int id, String name, int parentId) {
            this.id = id;
            this.name = name;
            this.parentId = parentId;
        }
    }

    static final class Label {
        final int id;
        String name;
        int parentId;
        String textColor;
        String backgroundColor;

        Label(int id, String name, int parentId, String textColor, String backgroundColor) {
            this.id = id;
            this.name = name;
            this.parentId = parentId;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /** An attachment of a message, or an upload not yet bound to a draft. */
    static final class Attachment {
        final long id;
        final String name;
        final String contentType;
        final byte[] data;
        final boolean inline;
        final String contentId;
        String partId = "";

        Attachment(long id, String name, String contentType, byte[] data, boolean inline, String contentId) {
            this.id = id;
            this.name = name;
            this.contentType = contentType;
            this.data = data;
            this.inline = inline;
            this.contentId = contentId;
        }
    }

    static final class Message {
        final long id;
        String rfcMessageId;
        long threadId;
        int mailboxId;
        String from = "";
        List<String> to = new ArrayList<>();
        List<String> cc = new ArrayList<>();
        List<String> bcc = new ArrayList<>();
        List<String> rfcReplyTo = new ArrayList<>();
        /** Message-ID of the mail this one answers (threads the copies of local recipients). */
        String inReplyTo = "";
        String subject = "";
        String html = "";
        String plain = "";
        boolean isPlain;
        long arrivalTime;
        long lastModified;
        boolean read;
        boolean star;
        /** Marked important by the user (Thread set_important). */
        boolean important;
        boolean replied;
        boolean forwarded;
        int type;
        long replyTo;
        int draftType = -1;
        long referTo;
        long scheduleTime;
        List<Long> copyTo = new ArrayList<>();
        final Set<Integer> labels = new LinkedHashSet<>();
        final List<Attachment> attachments = new ArrayList<>();

        Message(long id) {
            this.id = id;
        }

        boolean isDraft() {
            return mailboxId == DRAFTS;
        }

        long size() {
            long size = html.length() + plain.length() + subject.length();
            for (Attachment a : attachments) {
                size += a.data.length;
            }
            return size;
        }

        String bodyPlain() {
            if (!plain.isEmpty() || isPlain) {
                return plain;
            }
            return Mail.htmlToText(html);
        }

        String bodyHtml() {
            if (!html.isEmpty() || !isPlain) {
                return html;
            }
            return Mail.textToHtml(plain);
        }
    }

    final class Account {
        final String name;
        final String password;
        final String email;
        final Map<Integer, Mailbox> mailboxes = new LinkedHashMap<>();
        final Map<Integer, Label> labels = new LinkedHashMap<>();
        final Map<Long, Message> messages = new LinkedHashMap<>();
        final Map<Long, Attachment> uploads = new LinkedHashMap<>();
        /** Files in the account's home folder (big attachments), by path. */
        final Map<String, Attachment> homeFiles = new LinkedHashMap<>();
        int nextMailboxId = 1;
        int nextLabelId = 1;
        long threadListModified = now();

        // Settings kept as the JSON the app reads and writes.
        JsonObject generalSetting = new JsonObject();
        JsonObject forwardReply = new JsonObject();
        JsonArray notificationConfig = new JsonArray();
        final Map<String, JsonObject> customAutoReplies = new LinkedHashMap<>();
        final Map<Integer, JsonObject> contacts = new LinkedHashMap<>();
        /** Mail address book: when each contact was last created or changed (s). */
        final Map<Integer, Long> contactModified = new LinkedHashMap<>();
        final Map<Integer, ContactsApi.Contact> pkgContacts = new LinkedHashMap<>();
        int nextContactId = 1;
        final Map<Long, JsonObject> events = new LinkedHashMap<>();
        /** AI summaries by thread (see AiApi.summaryKey). */
        final Map<String, JsonObject> aiSummaries = new LinkedHashMap<>();
        /** PGP (allowed here): the user's setting, and the keys kept on the server ({email, name, text, key_id, type}). */
        boolean pgpEnabled = true;
        final JsonArray pgpKeys = new JsonArray();
        /** A disabled account is refused at login (401) even with the right password. */
        boolean disabled;
        /** While set, login asks for this one-time code (otp_code): none or empty 403, another 404. */
        String otpCode;
        /** The device tokens ("did") that its logins with enable_device_token=yes handed out: a login bringing one as device_id needs no code. */
        final Set<String> deviceTokens = new LinkedHashSet<>();
        /** Signatures by id: {id, name, content (html)}; one made from the account at start. */
        final Map<Long, JsonObject> signatures = new LinkedHashMap<>();
        /** Push pairing: notification settings, paired targets and share keys. */
        final PushApi.AccountPush push = new PushApi.AccountPush();
        long nextEventId = 1;
        long nextEtag = 1;

        Account(String name, String password, String email) {
            this.name = name;
            this.password = password;
            this.email = email;
            String[] predefined = {"INBOX", "Archived", "Drafts", "Sent", "Junk", "Trash", "SYNOMC_SCHEDULED"};
            for (int i = 0; i < predefined.length; i++) {
                int id = -(i + 1);
                mailboxes.put(id, new Mailbox(id, predefined[i], MAILBOX_ALL));
            }
            generalSetting.addProperty("enable_smtp_detecting", false);
            generalSetting.addProperty("conversation_view", true);
            generalSetting.addProperty("delay_send_time", 0);
            JsonObject signature = new JsonObject();
            signature.addProperty("id", 1L);
            signature.addProperty("name", "Default");
            signature.addProperty("content", "<div>--<br>" + name + "<br>" + email + "</div>");
            signatures.put(1L, signature);
            forwardReply.addProperty("forward_addr", "");
            forwardReply.addProperty("forward_enable", false);
            forwardReply.addProperty("keep_copy", true);
            forwardReply.addProperty("reply_enable", false);
            forwardReply.addProperty("reply_begin_time", 0);
            forwardReply.addProperty("reply_end_time", 0);
            forwardReply.addProperty("subject", "");
            forwardReply.addProperty("message", "");
        }

        long newAttachmentId() {
            return Store.this.newAttachmentId();
        }

        String mailboxPath(int id) {
            Mailbox mailbox = mailboxes.get(id);
            if (mailbox == null) {
                return "";
            }
            if (mailbox.parentId == MAILBOX_ALL || !mailboxes.containsKey(mailbox.parentId)) {
                return mailbox.name;
            }
            return mailboxPath(mailbox.parentId) + "." + mailbox.name;
        }

        Mailbox mailboxByPath(String path) {
            for (Mailbox m : mailboxes.values()) {
                if (mailboxPath(m.id).equals(path)) {
                    return m;
                }
            }
            return null;
        }

        /** The mailbox and all mailboxes below it. */
        List<Integer> subtree(int id) {
            List<Integer> out = new ArrayList<>();
            out.add(id);
            for (Mailbox m : mailboxes.values()) {
                if (m.parentId == id && m.id != id) {
                    out.addAll(subtree(m.id));
                }
            }
            return out;
        }

        Message message(long id) throws ApiException {
            Message m = messages.get(id);
            if (m == null) {
                throw new ApiException(ApiException.MAIL_UNKNOWN);
            }
            return m;
        }

        List<Message> threadMessages(long threadId) {
            List<Message> out = new ArrayList<>();
            for (Message m : messages.values()) {
                if (m.threadId == threadId) {
                    out.add(m);
                }
            }
            return out;
        }

        void touch(Message m) {
            long t = now();
            m.lastModified = Math.max(t, m.lastModified + 1);
        }

        /** Adds a message in a mailbox, in a new thread unless threadId != 0. */
        Message newMessage(int mailboxId, long threadId) {
            Message m = new Message(newMessageId());
            m.mailboxId = mailboxId;
            m.type = mailboxId == DRAFTS ? TYPE_DRAFT : 0;
            m.threadId = threadId != 0 ? threadId : newThreadId();
            m.arrivalTime = now();
            m.lastModified = m.arrivalTime;
            m.rfcMessageId = "<" + m.id + "." + m.arrivalTime + "@" + Mail.domainOf(email) + ">";
            messages.put(m.id, m);
            return m;
        }
    }
}
