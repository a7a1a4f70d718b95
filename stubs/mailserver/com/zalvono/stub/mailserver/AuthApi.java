/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/** SYNO.API.Info, SYNO.API.Encryption, SYNO.API.Auth, SYNO.Core.Desktop.Timeout, SYNO.Entry.Request, SYNO.SAS.Guest. */
final class AuthApi {
    private AuthApi() {
    }

    static void register(MailServer server) {
        server.api("SYNO.API.Info", "query.cgi", 1, 1, false)
                .on("query", call -> query(server, call));
        server.api("SYNO.API.Auth", "entry.cgi", 1, 3, false)
                .on("login", call -> login(server, call))
                .on("logout", call -> logout(server, call));
        server.api("SYNO.API.Encryption", "entry.cgi", 1, 1, false)
                .on("getinfo", call -> {
                    JsonObject data = new JsonObject();
                    data.addProperty("public_key", server.crypto.publicKeyBase64());
                    data.addProperty("cipherkey", Crypto.CIPHER_KEY);
                    data.addProperty("ciphertoken", Crypto.CIPHER_TOKEN);
                    data.addProperty("server_time", Store.now());
                    return data;
                });
        server.api("SYNO.Core.Desktop.Timeout", "entry.cgi", 1, 1, true)
                .on("check", call -> null);
        server.api("SYNO.Entry.Request", "entry.cgi", 1, 1, false)
                .on("request", server::compound);
        // Portal login: the account name of an address.
        server.api("SYNO.SAS.Guest", "entry.cgi", 1, 1, false)
                .on("stat", call -> {
                    Store.Account account = server.store.findByAddress(call.params.require("email"));
                    if (account == null) {
                        throw new ApiException(ApiException.AUTH_WRONG_PASSWORD);
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("username", account.name);
                    return data;
                });
    }

    /** query=all, or a comma-separated list of API names (a name ending in "." matches a prefix). */
    private static Object query(MailServer server, MailServer.Call call) {
        String query = call.params.str("query", "all");
        JsonObject data = new JsonObject();
        for (MailServer.ApiDef def : server.apis.values()) {
            if (!def.listed || !matches(query, def.name)) {
                continue;
            }
            JsonObject vo = new JsonObject();
            vo.addProperty("path", def.path);
            vo.addProperty("minVersion", def.minVersion);
            vo.addProperty("maxVersion", def.maxVersion);
            data.add(def.name, vo);
        }
        return data;
    }

    private static boolean matches(String query, String name) {
        for (String q : query.split(",")) {
            q = q.trim();
            if (q.equals("all") || q.equals(name) || (q.endsWith(".") && name.startsWith(q))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The account and password come encrypted under the cipher key (see {@link Crypto}); plain
     * account/passwd fields are read too. With dev login on, a login whose credentials can't be read
     * at all logs in the first account.
     */
    private static Object login(MailServer server, MailServer.Call call) throws ApiException {
        Params params = call.params;
        Map<String, String> secret = server.crypto.decrypt(params.str(Crypto.CIPHER_KEY));
        String accountName = secret != null ? secret.get("account") : null;
        String password = secret != null ? secret.get("passwd") : null;
        if (accountName == null) {
            accountName = params.rawStr("account");
            password = params.rawStr("passwd");
        }
        Store.Account account;
        if (accountName == null) {
            if (!server.devLogin || server.store.accounts.isEmpty()) {
                throw new ApiException(ApiException.AUTH_WRONG_PASSWORD);
            }
            // Unlike a real login, this path checks no password: with dev login on and no readable
            // credentials, the store's first account is used as it is, and only the disabled and
            // one-time-code checks below still apply.
            account = server.store.accounts.values().iterator().next();
        } else {
            account = server.store.accounts.get(accountName);
            if (account == null) {
                account = server.store.findByAddress(accountName);
            }
            if (account == null || !account.password.equals(password)) {
                throw new ApiException(ApiException.AUTH_WRONG_PASSWORD);
            }
        }
        if (account.disabled) {
            throw new ApiException(ApiException.AUTH_ACCOUNT_DISABLED);
        }
        String otpCode = params.rawStr("otp_code");
        if (account.otpCode != null && !account.otpCode.equals(otpCode) && !account.deviceTokens.contains(params.rawStr("device_id"))) {
            throw new ApiException(otpCode == null || otpCode.isEmpty() ? ApiException.AUTH_OTP_REQUIRED : ApiException.AUTH_OTP_INVALID);
        }
        String sid = MailServer.newToken(24);
        MailServer.Session session = new MailServer.Session(sid, account);
        server.sessions.put(sid, session);
        call.session = session;
        call.newSid = sid;
        JsonObject data = new JsonObject();
        data.addProperty("sid", sid);
        if ("yes".equals(params.str("enable_device_token"))) {
            String did = MailServer.newToken(16);
            account.deviceTokens.add(did);
            data.addProperty("did", did);
        } else {
            data.add("did", JsonNull.INSTANCE);
        }
        data.addProperty("is_portal_port", false);
        data.addProperty("synotoken", MailServer.newToken(12));
        return data;
    }

    private static Object logout(MailServer server, MailServer.Call call) {
        if (call.session != null) {
            server.sessions.remove(call.session.sid);
            call.endSession = true;
        }
        return null;
    }
}
