/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Push pairing: the notification settings of a package (SYNO.Personal.Notification.Settings), the
 * notification service this server names (SYNO.Personal.Notification.Token), pairing a device's
 * target with an account (SYNO.Personal.Notification.Mobile) and the key exchange for encrypted
 * notifications (SYNO.SAS.Encryption). The notification service the device registers at is served
 * here too, at {@link #SNS_PATH}: it hands out the target ids. A new mail in an Inbox makes the
 * notification the service would push to each device paired for mail, its content sealed with the
 * device's share key; as no push provider can be reached from here, it waits on the target
 * ({@link MailServer#pushes}). The presence of SYNO.Personal.Notification.Settings switches push
 * on in the app; Mobile >= 3 is half of the calendar switch.
 */
final class PushApi {
    /** Where the stand-in notification service answers (POST, a JSON object with "action"). */
    static final String SNS_PATH = "/sns/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int SNS_ERROR_BAD_REQUEST = 101;
    private static final int SNS_ERROR_BAD_TOKEN = 102;
    private static final int SNS_ERROR_NO_TARGET = 103;
    /** Mobile/SAS: the target id is not registered at the notification service. */
    private static final int ERROR_UNKNOWN_TARGET = 5001;

    private PushApi() {
    }

    /** A device registered at the notification service. */
    static final class Target {
        final long id;
        String registrationId;
        int serviceProvider;
        String appVersion;
        String packageName;
        /** The notifications for this device that no push provider can carry from here (see MailServer.pushes). */
        final List<String> pushes = new ArrayList<>();

        Target(long id) {
            this.id = id;
        }
    }

    /** The notification service's registry and the server's identity there. */
    static final class Registry {
        final String token = MailServer.newToken(24);
        final String dsId = MailServer.newToken(12);
        final Map<Long, Target> targets = new LinkedHashMap<>();
        long nextTargetId = 1;
    }

    /** Per account: settings by package, paired targets by package, SAS share keys. */
    static final class AccountPush {
        final Map<String, JsonObject> settings = new LinkedHashMap<>();
        final Map<String, Set<Long>> paired = new LinkedHashMap<>();
        /** "package:target" -> the share key handed out by the last key exchange. */
        final Map<String, byte[]> shareKeys = new LinkedHashMap<>();
    }

    static void register(MailServer server) {
        server.api("SYNO.Personal.Notification.Settings", "entry.cgi", 1, 1, true)
                .on("get", call -> settings(call).deepCopy())
                .on("set", call -> {
                    JsonObject settings = settings(call);
                    call.account().push.settings.put(call.params.require("package"), settings);
                    for (Map.Entry<String, JsonElement> e : call.params.all().entrySet()) {
                        String key = e.getKey();
                        if (!key.equals("api") && !key.equals("method") && !key.equals("version")
                                && !key.equals("package") && !key.startsWith("_")) {
                            settings.add(key, call.params.json(key));
                        }
                    }
                    if (call.params.has("enable_mobile")) {
                        settings.addProperty("enable_mobile", call.params.bool("enable_mobile", false));
                    }
                    return null;
                });
        server.api("SYNO.Personal.Notification.Token", "entry.cgi", 1, 1, true)
                .on("get", call -> {
                    Store.Account account = call.account();
                    call.params.require("package");
                    Registry registry = server.store.pushRegistry;
                    JsonObject data = new JsonObject();
                    data.addProperty("site", call.baseUrl + SNS_PATH.substring(1));
                    data.addProperty("token", registry.token);
                    data.addProperty("ds_id", registry.dsId);
                    data.addProperty("account_id", account.name);
                    return data;
                });
        server.api("SYNO.Personal.Notification.Mobile", "entry.cgi", 1, 3, true)
                .on("pair", call -> {
                    String pkg = call.params.require("package");
                    Target target = target(server, call);
                    call.account().push.paired.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).add(target.id);
                    return null;
                })
                .on("unpair", call -> {
                    String pkg = call.params.require("package");
                    long targetId = call.params.requireLong("target_id");
                    Set<Long> targets = call.account().push.paired.get(pkg);
                    if (targets != null) {
                        targets.remove(targetId);
                    }
                    dropKeys(call.account(), targetId);
                    return null;
                })
                .on("unpair_all", call -> {
                    long targetId = call.params.requireLong("target_id");
                    for (Store.Account account : server.store.accounts.values()) {
                        for (Set<Long> targets : account.push.paired.values()) {
                            targets.remove(targetId);
                        }
                        dropKeys(account, targetId);
                    }
                    return null;
                });
        server.api("SYNO.SAS.Encryption", "entry.cgi", 1, 1, true)
                .on("exchange", call -> exchange(server, call));
    }

    private static JsonObject settings(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        String pkg = call.params.require("package");
        JsonObject settings = account.push.settings.get(pkg);
        if (settings == null) {
            settings = new JsonObject();
            settings.addProperty("package", pkg);
            Set<Long> paired = account.push.paired.get(pkg);
            // Until set, mobile notifications are on once a device is paired for the package.
            settings.addProperty("enable_mobile", paired != null && !paired.isEmpty());
        }
        return settings;
    }

    private static Target target(MailServer server, MailServer.Call call) throws ApiException {
        Target target = server.store.pushRegistry.targets.get(call.params.requireLong("target_id"));
        if (target == null) {
            throw new ApiException(ERROR_UNKNOWN_TARGET);
        }
        return target;
    }

    private static void dropKeys(Store.Account account, long targetId) {
        account.push.shareKeys.keySet().removeIf(k -> k.endsWith(":" + targetId));
    }

    /**
     * SYNO.SAS.Encryption exchange (public_key = base64 of the device's crypto_kx public key,
     * target_id, package): makes a share key for the device and sends it sealed with the session
     * key both sides derive: {public_key, encrypted_data = base64 of {"function","ciphertext","nonce"}}.
     */
    private static Object exchange(MailServer server, MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        String pkg = call.params.require("package");
        Target target = target(server, call);
        byte[] clientKey;
        try {
            clientKey = Base64.getDecoder().decode(call.params.require("public_key").trim());
        } catch (IllegalArgumentException e) {
            throw new ApiException(ApiException.BAD_REQUEST);
        }
        KeyPair serverKeys = Sodium.newKxKeyPair();
        byte[][] session;
        try {
            session = Sodium.serverSessionKeys(serverKeys, clientKey);
        } catch (GeneralSecurityException e) {
            throw new ApiException(ApiException.BAD_REQUEST);
        }
        byte[] shareKey = new byte[Sodium.KEY_BYTES];
        RANDOM.nextBytes(shareKey);
        account.push.shareKeys.put(pkg + ":" + target.id, shareKey);
        JsonObject data = new JsonObject();
        data.addProperty("public_key", Base64.getEncoder().encodeToString(Sodium.rawPublicKey(serverKeys.getPublic())));
        data.addProperty("encrypted_data", seal(shareKey, session[1]));
        return data;
    }

    /**
     * A mail landed in the account's Inbox: for each device paired for mail that holds a share key,
     * the notification {extra_data: {ds_id_account, package_name, content: ids, unread counts and
     * matched criteria}, encrypted_data: base64 of {"function","ciphertext","nonce"}} with sender,
     * subject and preview sealed (crypto_secretbox_easy) with that key.
     */
    static void newMail(Store store, Store.Account account, Store.Message mail) {
        String pkg = "MailClient";
        for (long targetId : account.push.paired.getOrDefault(pkg, Set.of())) {
            byte[] key = account.push.shareKeys.get(pkg + ":" + targetId);
            Target target = store.pushRegistry.targets.get(targetId);
            if (key == null || target == null) {
                continue;
            }
            int unread = 0;
            Set<Long> unreadThreads = new LinkedHashSet<>();
            for (Store.Message m : account.messages.values()) {
                if (m.mailboxId == Store.INBOX && !m.read) {
                    unread++;
                    unreadThreads.add(m.threadId);
                }
            }
            JsonObject criteria = new JsonObject();
            JsonArray inbox = new JsonArray();
            inbox.add(Store.INBOX);
            criteria.add("mailbox_id_list", inbox);
            JsonArray labels = new JsonArray();
            mail.labels.forEach(labels::add);
            criteria.add("label_id_list", labels);
            JsonObject content = new JsonObject();
            content.addProperty("thread_id", mail.threadId);
            content.addProperty("message_id", mail.id);
            content.addProperty("mailbox_id", mail.mailboxId);
            content.addProperty("unread_count", unreadThreads.size());
            content.addProperty("unread_count_by_message", unread);
            content.add("matched_criteria", criteria);
            content.add("matched_criteria_by_message", criteria.deepCopy());
            JsonObject extra = new JsonObject();
            extra.addProperty("ds_id_account", account.name);
            extra.addProperty("package_name", pkg);
            extra.add("content", content);
            JsonObject plain = new JsonObject();
            plain.addProperty("sender", mail.from);
            plain.addProperty("subject", mail.subject);
            String text = mail.bodyPlain().trim();
            plain.addProperty("preview", text.length() > 100 ? text.substring(0, 100) : text);
            JsonObject push = new JsonObject();
            push.add("extra_data", extra);
            push.addProperty("encrypted_data", seal(plain.toString().getBytes(StandardCharsets.UTF_8), key));
            target.pushes.add(push.toString());
        }
    }

    /** base64 of {"function":"crypto_secretbox_easy","ciphertext","nonce"}: message sealed with key. */
    private static String seal(byte[] message, byte[] key) {
        byte[] nonce = new byte[Sodium.NONCE_BYTES];
        RANDOM.nextBytes(nonce);
        Base64.Encoder b64 = Base64.getEncoder();
        JsonObject box = new JsonObject();
        box.addProperty("function", "crypto_secretbox_easy");
        box.addProperty("ciphertext", b64.encodeToString(Sodium.secretboxEasy(message, nonce, key)));
        box.addProperty("nonce", b64.encodeToString(nonce));
        return b64.encodeToString(box.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The notification service: {"action":"register", token, registration_id, service_provider,
     * app_version, package} -> {"success":true,"data":{"target_id":N}}; {"action":"update", token,
     * target_id, registration_id, service_provider, app_version} -> {"success":true}.
     */
    static JsonObject sns(Store store, String body) {
        JsonElement parsed = Params.tryParse(body);
        if (parsed == null || !parsed.isJsonObject()) {
            return snsError(SNS_ERROR_BAD_REQUEST);
        }
        Params params = Params.fromJsonObject(parsed.getAsJsonObject());
        Registry registry = store.pushRegistry;
        if (!registry.token.equals(params.str("token", ""))) {
            return snsError(SNS_ERROR_BAD_TOKEN);
        }
        String action = params.str("action", "");
        Target target;
        if (action.equals("register")) {
            String registrationId = params.str("registration_id", "");
            if (registrationId.isEmpty()) {
                return snsError(SNS_ERROR_BAD_REQUEST);
            }
            target = new Target(registry.nextTargetId++);
            target.packageName = params.str("package", "");
            registry.targets.put(target.id, target);
        } else if (action.equals("update")) {
            target = registry.targets.get(params.lng("target_id", -1));
            if (target == null) {
                return snsError(SNS_ERROR_NO_TARGET);
            }
        } else {
            return snsError(SNS_ERROR_BAD_REQUEST);
        }
        if (params.has("registration_id")) {
            target.registrationId = params.str("registration_id", "");
        }
        target.serviceProvider = params.integer("service_provider", target.serviceProvider);
        target.appVersion = params.str("app_version", target.appVersion);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (action.equals("register")) {
            JsonObject data = new JsonObject();
            data.addProperty("target_id", target.id);
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject snsError(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        answer.add("error", error);
        return answer;
    }
}
