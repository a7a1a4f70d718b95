/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Info, quota, settings, SMTP, signatures, PGP, address book, profile and package calls. */
final class InfoApi {
    /** Quota of every account, in bytes. */
    static final long QUOTA_LIMIT_BYTES = 1024L * 1024 * 1024;
    /** architecture.function.minor; the app compares the first part with its own (1). */
    static final String COMPATIBILITY_VERSION = "1.0.0";

    private InfoApi() {
    }

    static void register(MailServer server) {
        server.api("SYNO.MailClient.Info", "entry.cgi", 1, 4, true)
                .on("getinfo", call -> {
                    // v1 without additional (the compatibility check, also before the session's
                    // settings are known) answers the base fields; additional=["more_info"] adds
                    // the server's limits and state.
                    JsonObject data = new JsonObject();
                    data.addProperty("compatibility_version", COMPATIBILITY_VERSION);
                    data.addProperty("fts_enabled", false);
                    data.addProperty("spam_learning_enabled", true);
                    if (call.params.strList("additional").contains("more_info")) {
                        Store.Account account = call.account();
                        data.addProperty("max_upload_size", MailApi.MAX_MAIL_SIZE);
                        data.addProperty("smtp_hostname", Mail.domainOf(account.email));
                        data.addProperty("database_ready", true);
                        data.addProperty("mail_count", account.messages.size());
                    }
                    return data;
                })
                .on("get_quota_info", call -> {
                    long usage = 0;
                    for (Store.Message m : call.account().messages.values()) {
                        usage += m.size();
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("limit_byte", QUOTA_LIMIT_BYTES);
                    data.addProperty("usage_byte", usage);
                    data.addProperty("warning_byte", QUOTA_LIMIT_BYTES * 9 / 10);
                    return data;
                });
        server.api("SYNO.MailClient.Setting", "entry.cgi", 1, 1, true)
                .on("getinfo", call -> {
                    JsonObject data = new JsonObject();
                    JsonObject sharing = new JsonObject();
                    // Big attachments go to the home folder and out as share links (FileApi).
                    sharing.addProperty("enable", true);
                    data.add("sharing_link", sharing);
                    JsonObject ai = new JsonObject();
                    // On when the AI APIs are listed (they are answered either way).
                    MailServer.ApiDef completion = server.apis.get("SYNO.AI.Completion");
                    ai.addProperty("enable_ai_function", completion != null && completion.listed);
                    data.add("ai", ai);
                    return data;
                });
        server.api("SYNO.MailClient.Setting.General", "entry.cgi", 1, 1, true)
                .on("get", call -> call.account().generalSetting.deepCopy())
                .on("set", call -> {
                    JsonObject setting = call.account().generalSetting;
                    for (String key : new String[]{"enable_smtp_detecting", "conversation_view"}) {
                        if (call.params.has(key)) {
                            setting.addProperty(key, call.params.bool(key, false));
                        }
                    }
                    if (call.params.has("delay_send_time")) {
                        setting.addProperty("delay_send_time", call.params.lng("delay_send_time", 0));
                    }
                    return null;
                });
        // v2: the sender names its signatures by id (SYNO.MailClient.Signature list holds them);
        // v1: the sender carries the text of its signature.
        server.api("SYNO.MailClient.Setting.SMTP", "entry.cgi", 1, 2, true)
                .on("list", call -> {
                    Store.Account account = call.account();
                    long signatureId = account.signatures.isEmpty() ? 0 : account.signatures.keySet().iterator().next();
                    // This stub always lists exactly one sender, with id 1, built from the
                    // account's name and address. The real server lists each sender the user has
                    // set up. Both signature ids here name the signature whose id comes first in
                    // the account's signature map, or 0 when the account has none.
                    JsonObject smtp = new JsonObject();
                    smtp.addProperty("id", 1);
                    smtp.addProperty("display_name", account.name);
                    smtp.addProperty("mail", account.email);
                    if (call.version >= 2) {
                        smtp.add("signature", com.google.gson.JsonNull.INSTANCE);
                    } else {
                        smtp.addProperty("signature", signatureId == 0 ? ""
                                : account.signatures.get(signatureId).get("content").getAsString());
                    }
                    smtp.addProperty("new_mail_signature_id", signatureId);
                    smtp.addProperty("other_mail_signature_id", signatureId);
                    JsonArray list = new JsonArray();
                    list.add(smtp);
                    JsonObject data = new JsonObject();
                    data.addProperty("smtp_default_id", 1);
                    data.add("smtp", list);
                    return data;
                });
        server.api("SYNO.MailClient.Signature", "entry.cgi", 1, 1, true)
                .on("list", call -> {
                    JsonArray list = new JsonArray();
                    for (JsonObject signature : call.account().signatures.values()) {
                        list.add(signature.deepCopy());
                    }
                    return one("signature", list);
                });
        server.api("SYNO.MailClient.Setting.Notification", "entry.cgi", 1, 1, true)
                .on("list", call -> one("config", call.account().notificationConfig.deepCopy()))
                .on("set", call -> {
                    Store.Account account = call.account();
                    for (JsonElement item : call.params.list("config")) {
                        if (!item.isJsonObject()) {
                            continue;
                        }
                        JsonObject config = item.getAsJsonObject();
                        String type = config.has("type") ? config.get("type").getAsString() : "";
                        long id = Params.toLong(config.get("id"), 0);
                        boolean enabled = Params.toBool(config.get("enabled"), true);
                        JsonObject existing = null;
                        for (JsonElement e : account.notificationConfig) {
                            JsonObject o = e.getAsJsonObject();
                            if (o.get("type").getAsString().equals(type) && o.get("id").getAsLong() == id) {
                                existing = o;
                            }
                        }
                        if (existing == null) {
                            existing = new JsonObject();
                            existing.addProperty("type", type);
                            existing.addProperty("id", id);
                            account.notificationConfig.add(existing);
                        }
                        existing.addProperty("enabled", enabled);
                    }
                    return null;
                });
        server.api("SYNO.MailClient.Setting.ForwardReply", "entry.cgi", 1, 1, true)
                .on("get", call -> call.account().forwardReply.deepCopy())
                .on("set", call -> {
                    JsonObject fr = call.account().forwardReply;
                    for (String key : new String[]{"forward_enable", "keep_copy", "reply_enable"}) {
                        if (call.params.has(key)) {
                            fr.addProperty(key, call.params.bool(key, false));
                        }
                    }
                    for (String key : new String[]{"reply_begin_time", "reply_end_time"}) {
                        if (call.params.has(key)) {
                            fr.addProperty(key, call.params.lng(key, 0));
                        }
                    }
                    for (String key : new String[]{"forward_addr", "subject", "message"}) {
                        if (call.params.has(key)) {
                            fr.addProperty(key, call.params.str(key));
                        }
                    }
                    return null;
                });
        server.api("SYNO.MailClient.Setting.CustomAutoReply", "entry.cgi", 1, 1, true)
                .on("list", call -> {
                    JsonArray list = new JsonArray();
                    for (JsonObject o : call.account().customAutoReplies.values()) {
                        list.add(o.deepCopy());
                    }
                    return one("custom_auto_reply", list);
                })
                .on("create", call -> {
                    Store.Account account = call.account();
                    String sender = call.params.require("sender");
                    if (account.customAutoReplies.containsKey(sender)) {
                        throw new ApiException(ApiException.MAIL_UNKNOWN);
                    }
                    account.customAutoReplies.put(sender, autoReply(call.params, sender));
                    return null;
                })
                .on("set", call -> {
                    Store.Account account = call.account();
                    String sender = call.params.require("sender");
                    String orgSender = call.params.str("orgsender", sender);
                    if (account.customAutoReplies.remove(orgSender) == null) {
                        throw new ApiException(ApiException.MAIL_UNKNOWN);
                    }
                    account.customAutoReplies.put(sender, autoReply(call.params, sender));
                    return null;
                })
                .on("delete", call -> {
                    Store.Account account = call.account();
                    for (String sender : call.params.strList("sender_list")) {
                        account.customAutoReplies.remove(sender);
                    }
                    return null;
                });
        // The administrator allows PGP: enable_pgp is the user's own setting, on until set off.
        server.api("SYNO.MailClient.Setting.PGP", "entry.cgi", 1, 1, true)
                .on("get", call -> {
                    JsonObject data = new JsonObject();
                    data.addProperty("enable_pgp", call.account().pgpEnabled);
                    return data;
                })
                .on("set", call -> {
                    call.account().pgpEnabled = call.params.bool("enable_pgp", true);
                    return null;
                });
        // Keys are uploaded as the web client does (armored public keys, type 1, or secret keys,
        // type 2, made elsewhere; id, name and address are read from them) and deleted by key_id
        // (both types); the app lists them.
        server.api("SYNO.MailClient.PGPKey", "entry.cgi", 1, 1, true)
                .on("list", call -> one("key", call.account().pgpKeys.deepCopy()))
                .on("upload", call -> {
                    JsonArray keys = readKeys(call.params.str("text", ""));
                    call.account().pgpKeys.addAll(keys);
                    return one("key_id", keys.get(0).getAsJsonObject().get("key_id"));
                })
                .on("delete", call -> {
                    List<String> ids = call.params.strList("key_id");
                    JsonArray keys = call.account().pgpKeys;
                    for (int i = keys.size() - 1; i >= 0; i--) {
                        if (ids.contains(keys.get(i).getAsJsonObject().get("key_id").getAsString())) {
                            keys.remove(i);
                        }
                    }
                    return null;
                });
        // The package list is always empty in this stub, while DSM's SYNO.Core.Package list
        // answers with the packages installed on the server.
        server.api("SYNO.Core.Package", "entry.cgi", 1, 2, true)
                .on("list", call -> one("packages", new JsonArray()));
        server.api("SYNO.Personal.Profile", "entry.cgi", 1, 1, true)
                .on("get", call -> profile(call.account()))
                .on("list", call -> {
                    JsonArray users = new JsonArray();
                    for (String user : call.params.strList("users")) {
                        Store.Account account = server.store.accounts.get(user);
                        if (account == null) {
                            account = server.store.findByAddress(user);
                        }
                        if (account != null) {
                            users.add(profile(account));
                        }
                    }
                    return one("users", users);
                });
        server.api("SYNO.MailClient.Setting.PriorityMailbox", "entry.cgi", 1, 1, true)
                // One section, the Important mailbox with all its mails, once a mail is marked important.
                .on("get", call -> {
                    JsonArray sections = new JsonArray();
                    if (call.account().messages.values().stream().anyMatch(MailApi::isImportant)) {
                        JsonObject important = new JsonObject();
                        important.addProperty("type", 1); // a mailbox
                        important.addProperty("type_id", Store.IMPORTANT_VIRTUAL);
                        important.addProperty("status", 0); // all, not only the unread
                        important.addProperty("hide_when_empty", false);
                        important.addProperty("page_size", 5);
                        sections.add(important);
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("enable_priority_mailbox", true);
                    data.add("section", sections);
                    return data;
                });
        // Legacy: the admin switch of important mail (Thread set_important marks mail either way).
        server.api("SYNO.MailClient.Setting.ImportantMail", "entry.cgi", 1, 1, true)
                .on("getinfo", call -> {
                    call.account();
                    JsonObject data = new JsonObject();
                    data.addProperty("admin_enable", true);
                    return data;
                });
        server.api("SYNO.MailPlusServer.Client", "entry.cgi", 1, 1, true)
                .on("get_usage_limit", call -> {
                    // The sizes in megabytes, the unit the server answers them in.
                    JsonObject limit = new JsonObject();
                    limit.addProperty("attachment_size", MailApi.MAX_MAIL_SIZE / (1024 * 1024));
                    limit.addProperty("mail_from", call.account().email);
                    limit.addProperty("max_mail_size", MailApi.MAX_MAIL_SIZE / (1024 * 1024));
                    JsonArray list = new JsonArray();
                    list.add(limit);
                    return one("limit_list", list);
                });
        registerAddressBook(server);
    }

    private static JsonObject autoReply(Params params, String sender) {
        JsonObject o = new JsonObject();
        o.addProperty("sender", sender);
        o.addProperty("subject", params.str("subject", ""));
        o.addProperty("message", params.str("message", ""));
        return o;
    }

    private static JsonObject profile(Store.Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("userName", account.name);
        data.addProperty("email", account.email);
        return data;
    }

    /**
     * {key_id (v4 fingerprint of the primary key, hex), name, email, text, type} of each armored
     * OpenPGP key block in the text: type 1 for a public key, 2 for a secret key; 120 if there is none.
     */
    static JsonArray readKeys(String armored) throws ApiException {
        JsonArray keys = new JsonArray();
        StringBuilder block = null;
        for (String line : armored.split("\\r?\\n")) {
            if (line.startsWith("-----BEGIN")) {
                block = new StringBuilder();
            }
            if (block != null) {
                block.append(line).append('\n');
            }
            if (line.startsWith("-----END") && block != null) {
                keys.add(readKey(block.toString()));
                block = null;
            }
        }
        if (keys.size() == 0) {
            throw new ApiException(120);
        }
        return keys;
    }

    private static JsonObject readKey(String armored) throws ApiException {
        StringBuilder body = new StringBuilder();
        boolean inBody = false;
        for (String line : armored.split("\n")) {
            if (line.startsWith("-----")) {
                inBody = line.contains("BEGIN");
            } else if (inBody && line.isEmpty()) {
                body.setLength(0); // end of the armor headers
            } else if (inBody && !line.contains(":") && !line.startsWith("=")) {
                body.append(line.trim());
            }
        }
        try {
            byte[] data = java.util.Base64.getDecoder().decode(body.toString());
            JsonObject key = new JsonObject();
            for (int at = 0; at < data.length; ) {
                int head = data[at++] & 0xff;
                int tag = (head & 0x40) != 0 ? head & 0x3f : (head >> 2) & 0xf;
                int len;
                if ((head & 0x40) == 0) { // old format: 1, 2 or 4 length bytes
                    int n = 1 << (head & 3);
                    len = 0;
                    for (int i = 0; i < n; i++) {
                        len = (len << 8) | (data[at++] & 0xff);
                    }
                } else {
                    int o = data[at++] & 0xff;
                    len = o < 192 ? o : o < 224 ? ((o - 192) << 8) + (data[at++] & 0xff) + 192
                            : ((data[at++] & 0xff) << 24) | ((data[at++] & 0xff) << 16) | ((data[at++] & 0xff) << 8) | (data[at++] & 0xff);
                }
                if ((tag == 6 || tag == 5) && !key.has("key_id")) {
                    // A secret key packet starts with its public key: hash that part alone.
                    int publicLength = tag == 6 ? len : publicKeyLength(data, at);
                    java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
                    sha1.update(new byte[] {(byte) 0x99, (byte) (publicLength >> 8), (byte) publicLength});
                    sha1.update(data, at, publicLength);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : sha1.digest()) {
                        hex.append(String.format("%02x", b));
                    }
                    key.addProperty("key_id", hex.toString());
                    key.addProperty("type", tag == 6 ? 1 : 2);
                } else if (tag == 13 && !key.has("email")) {
                    String userId = new String(data, at, len, java.nio.charset.StandardCharsets.UTF_8);
                    int lt = userId.indexOf('<');
                    key.addProperty("name", lt < 0 ? userId : userId.substring(0, lt).trim());
                    key.addProperty("email", lt < 0 ? "" : userId.substring(lt + 1, userId.indexOf('>', lt)));
                }
                at += len;
            }
            if (!key.has("key_id")) {
                throw new ApiException(120);
            }
            key.addProperty("text", armored);
            return key;
        } catch (IllegalArgumentException | IndexOutOfBoundsException | java.security.NoSuchAlgorithmException e) {
            throw new ApiException(120);
        }
    }

    /**
     * The length of the v4 public key at the start of a key packet: version, time, algorithm and
     * the algorithm's public fields (MPIs; an OID first for the elliptic-curve ones, KDF parameters
     * last for ECDH).
     */
    private static int publicKeyLength(byte[] data, int start) {
        int algorithm = data[start + 5] & 0xff;
        int at = start + 6;
        if (algorithm == 18 || algorithm == 19 || algorithm == 22) {
            at += 1 + (data[at] & 0xff); // curve OID
        }
        int mpis = algorithm <= 3 ? 2 : algorithm == 17 ? 4 : algorithm == 16 || algorithm == 20 ? 3 : 1;
        for (int i = 0; i < mpis; i++) {
            at += 2 + (((data[at] & 0xff) << 8 | (data[at + 1] & 0xff)) + 7) / 8;
        }
        if (algorithm == 18) {
            at += 1 + (data[at] & 0xff); // KDF parameters
        }
        return at - start;
    }

    static JsonObject one(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }

    // ------------------------------------------------------------------------------ address book

    private static void registerAddressBook(MailServer server) {
        server.api("SYNO.AddressBook.Info", "entry.cgi", 1, 1, true)
                .on("getinfo", call -> {
                    JsonObject data = new JsonObject();
                    data.addProperty("database_ready", true);
                    return data;
                });
        // 4: the app uses the contacts package (ContactsApi) for its contacts.
        server.api("SYNO.AddressBook.ContactGroup", "entry.cgi", 1, 4, true)
                .on("list", call -> one("group", new JsonArray()));
        // v3: modify_time (s) lists only the contacts changed since then; contact_id holds all ids,
        // so that the app drops the deleted ones.
        server.api("SYNO.AddressBook.Contact", "entry.cgi", 1, 3, true)
                .on("list", call -> {
                    Store.Account account = call.account();
                    List<String> keywords = call.params.strList("keyword");
                    long modifiedAfter = call.params.lng("modify_time", 0);
                    JsonArray contacts = new JsonArray();
                    JsonArray ids = new JsonArray();
                    for (JsonObject c : account.contacts.values()) {
                        ids.add(c.get("id"));
                        Long modified = account.contactModified.get(c.get("id").getAsInt());
                        if (modifiedAfter > 0 && modified != null && modified < modifiedAfter) {
                            continue;
                        }
                        if (keywords.isEmpty() || matchesAny(c, keywords)) {
                            contacts.add(c.deepCopy());
                        }
                    }
                    JsonObject data = new JsonObject();
                    data.add("contact", contacts);
                    data.add("contact_id", ids);
                    data.addProperty("server_time", Store.now());
                    return data;
                })
                .on("create", call -> {
                    Store.Account account = call.account();
                    JsonObject contact = new JsonObject();
                    contact.addProperty("id", account.nextContactId++);
                    fillContact(contact, call.params);
                    account.contacts.put(contact.get("id").getAsInt(), contact);
                    account.contactModified.put(contact.get("id").getAsInt(), Store.now());
                    return contactAnswer(contact);
                })
                .on("set", call -> {
                    Store.Account account = call.account();
                    JsonObject contact = account.contacts.get((int) call.params.requireLong("id"));
                    if (contact == null) {
                        throw new ApiException(1003);
                    }
                    fillContact(contact, call.params);
                    account.contactModified.put(contact.get("id").getAsInt(), Store.now());
                    return contactAnswer(contact);
                })
                .on("delete", call -> {
                    Store.Account account = call.account();
                    for (long id : call.params.longList("id")) {
                        account.contacts.remove((int) id);
                        account.contactModified.remove((int) id);
                    }
                    return null;
                });
    }

    private static boolean matchesAny(JsonObject contact, List<String> keywords) {
        String haystack = contact.toString().toLowerCase(Locale.ROOT);
        for (String k : keywords) {
            if (haystack.contains(k.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static void fillContact(JsonObject contact, Params params) {
        contact.addProperty("source", "local");
        contact.addProperty("is_editable", true);
        JsonElement name = params.json("name");
        String display = "";
        if (name != null && name.isJsonObject()) {
            List<String> parts = new ArrayList<>();
            for (String key : new String[]{"given_name", "additional_name", "family_name"}) {
                JsonElement v = name.getAsJsonObject().get(key);
                if (v != null && v.isJsonPrimitive() && !v.getAsString().isEmpty()) {
                    parts.add(v.getAsString());
                }
            }
            display = String.join(" ", parts);
        } else if (name != null && name.isJsonPrimitive()) {
            display = name.getAsString();
        }
        JsonArray mails = new JsonArray();
        for (String mail : params.strList("mail")) {
            // The app sends each address as an item {data, type[]}: the address is its data.
            JsonElement item = JsonParser.parseString(mail.startsWith("{") ? mail : "{}");
            mails.add(item.isJsonObject() && item.getAsJsonObject().has("data") ? item.getAsJsonObject().get("data").getAsString() : mail);
        }
        contact.addProperty("name", display);
        contact.add("mail", mails);
        contact.addProperty("primary_mail", mails.size() > 0 ? mails.get(0).getAsString() : "");
        JsonObject additional = new JsonObject();
        if (name != null && name.isJsonObject()) {
            additional.add("name", name);
        }
        for (Map.Entry<String, JsonElement> e : params.all().entrySet()) {
            String key = e.getKey();
            if (!key.equals("api") && !key.equals("method") && !key.equals("version") && !key.equals("id")
                    && !key.equals("name") && !key.equals("mail") && !key.equals("source") && !key.startsWith("_")) {
                additional.add(key, params.json(key));
            }
        }
        contact.add("additional", additional);
    }

    private static JsonObject contactAnswer(JsonObject contact) {
        JsonArray contacts = new JsonArray();
        contacts.add(contact.deepCopy());
        JsonArray ids = new JsonArray();
        ids.add(contact.get("id"));
        JsonObject data = new JsonObject();
        data.add("contact", contacts);
        data.add("contact_id", ids);
        data.addProperty("id", contact.get("id").getAsInt());
        data.addProperty("server_time", Store.now());
        return data;
    }
}
