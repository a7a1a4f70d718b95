/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small in-memory mail server answering the web API the app calls: POST (form-urlencoded or
 * multipart) or GET to /webapi/&lt;cgi&gt; with api, method, version and the call's params; the
 * session is the cookie "id" (or the _sid param). Every answer is computed from the state.
 *
 * <pre>
 * MailServer server = MailServer.start(0, Map.of("alice", "secret"));
 * int port = server.port();
 * server.stop();
 * </pre>
 */
public final class MailServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    static final String COOKIE_NAME = "id";
    private static final long COOKIE_MAX_AGE = 365L * 24 * 3600;

    /** A file answer instead of the JSON envelope. */
    static final class Download {
        final String name;
        final String contentType;
        final byte[] data;

        Download(String name, String contentType, byte[] data) {
            this.name = name;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /**
     * Data whose fields the answer also carries at its top level, beside "data" (for answers the
     * app reads from there, e.g. SYNO.AI.Completion create).
     */
    static final class TopLevel {
        final JsonObject data;

        TopLevel(JsonObject data) {
            this.data = data;
        }

        /** Copies the fields into the envelope or compound result, keeping its own keys. */
        void mergeInto(JsonObject envelope) {
            envelope.add("data", data);
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                if (!envelope.has(e.getKey())) {
                    envelope.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
    }

    /** One API method. Returns the JSON data, a {@link TopLevel} or a {@link Download}. */
    interface Handler {
        Object handle(Call call) throws ApiException;
    }

    /** An API with the versions it lists and its methods. */
    static final class ApiDef {
        final String name;
        final String path;
        final int minVersion;
        int maxVersion;
        final boolean needsSession;
        /** Listed in SYNO.API.Info: every API is, unless left out (see {@link #leaveOut}). */
        boolean listed = true;
        final Map<String, Handler> methods = new HashMap<>();

        ApiDef(String name, String path, int minVersion, int maxVersion, boolean needsSession) {
            this.name = name;
            this.path = path;
            this.minVersion = minVersion;
            this.maxVersion = maxVersion;
            this.needsSession = needsSession;
        }

        ApiDef on(String method, Handler handler) {
            methods.put(method, handler);
            return this;
        }
    }

    static final class Session {
        final String sid;
        final Store.Account account;
        long lastUsed;

        Session(String sid, Store.Account account) {
            this.sid = sid;
            this.account = account;
            this.lastUsed = System.currentTimeMillis();
        }
    }

    /** One API call, top level or inside SYNO.Entry.Request. */
    static final class Call {
        final String api;
        final String method;
        final int version;
        final Params params;
        Session session;
        /** http(s)://host:port/ as the client addressed this server. */
        String baseUrl = "";
        /** Set by a login: the cookie to hand out. */
        String newSid;
        boolean endSession;

        Call(String api, String method, int version, Params params, Session session) {
            this.api = api;
            this.method = method;
            this.version = version;
            this.params = params;
            this.session = session;
        }

        Store.Account account() throws ApiException {
            if (session == null) {
                throw new ApiException(ApiException.SID_NOT_FOUND);
            }
            return session.account;
        }
    }

    final Store store = new Store();
    final Map<String, ApiDef> apis = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Crypto crypto = new Crypto();
    /** Idle time after which a session answers 106; 0 = never. */
    long sessionTimeoutSeconds;
    /** When the login value can't be decrypted nor read in plain, log in the first account. */
    boolean devLogin;
    boolean verbose;

    private HttpServer http;
    private ExecutorService executor;

    private MailServer() {
        AuthApi.register(this);
        InfoApi.register(this);
        MailApi.register(this);
        ContactsApi.register(this);
        CalendarApi.register(this);
        FileApi.register(this);
        AiApi.register(this);
        PushApi.register(this);
        StickerApi.register(this);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the given accounts (name -> password). */
    public static MailServer start(int port, Map<String, String> accounts) throws IOException {
        return start("127.0.0.1", port, accounts, "localhost", false, false);
    }

    /** {@link #start(int, Map)}, serving HTTPS with a self-signed certificate of its own (see {@link #selfSignedTls}). */
    public static MailServer startHttps(int port, Map<String, String> accounts) throws IOException {
        return start("127.0.0.1", port, accounts, "localhost", false, false, true);
    }

    public static MailServer start(String host, int port, Map<String, String> accounts, String domain,
                                   boolean devLogin, boolean verbose) throws IOException {
        return start(host, port, accounts, domain, devLogin, verbose, false);
    }

    public static MailServer start(String host, int port, Map<String, String> accounts, String domain,
                                   boolean devLogin, boolean verbose, boolean https) throws IOException {
        MailServer server = new MailServer();
        server.devLogin = devLogin;
        server.verbose = verbose;
        for (Map.Entry<String, String> e : accounts.entrySet()) {
            server.addAccount(e.getKey(), e.getValue(), e.getKey().contains("@") ? e.getKey() : e.getKey() + "@" + domain);
        }
        InetSocketAddress address = new InetSocketAddress(host, port);
        if (address.getAddress() == null || !address.getAddress().isLoopbackAddress()) {
            throw new IllegalArgumentException("the stand-in binds to a loopback address only: " + host);
        }
        if (https) {
            HttpsServer tls = HttpsServer.create(address, 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(selfSignedTls(host)));
            server.http = tls;
        } else {
            server.http = HttpServer.create(address, 0);
        }
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    /** Adds an account with its mailboxes and a welcome mail in its Inbox. */
    public synchronized void addAccount(String name, String password, String email) {
        Store.Account account = store.addAccount(name, password, email);
        Store.Message welcome = account.newMessage(Store.INBOX, 0);
        welcome.from = "\"Mail Server\" <postmaster@" + Mail.domainOf(email) + ">";
        welcome.to.add(email);
        welcome.subject = "Welcome";
        welcome.html = "<div>Your mailbox " + email + " is ready.</div>";
    }

    /** Disables an account: its login is then refused with 401 (the right password still checked first). */
    public synchronized void disableAccount(String name) {
        Store.Account account = store.accounts.get(name);
        if (account == null) {
            throw new IllegalArgumentException("no such account: " + name);
        }
        account.disabled = true;
    }

    /** Sets the account's current one-time code: its login then needs it as otp_code (none or empty: 403, another: 404); null asks for none. */
    public synchronized void setOtpCode(String name, String code) {
        Store.Account account = store.accounts.get(name);
        if (account == null) {
            throw new IllegalArgumentException("no such account: " + name);
        }
        account.otpCode = code;
    }

    /** Seeds a mail from any address into an account's Inbox (unread); returns its message id. */
    public synchronized long deliverMail(String from, String accountName, String subject, String html) {
        Store.Account account = store.accounts.get(accountName);
        if (account == null) {
            throw new IllegalArgumentException("no such account: " + accountName);
        }
        Store.Message mail = account.newMessage(Store.INBOX, 0);
        mail.from = from;
        mail.to.add(account.email);
        mail.subject = subject;
        mail.html = html;
        PushApi.newMail(store, account, mail);
        return mail.id;
    }

    /**
     * Takes the notifications waiting for the device registered with that id at the notification
     * service (a new mail in the Inbox of an account it is paired with, sealed with its share key):
     * what a push provider would hand to the app.
     */
    public synchronized List<String> pushes(String registrationId) {
        List<String> out = new ArrayList<>();
        for (PushApi.Target target : store.pushRegistry.targets.values()) {
            if (registrationId.equals(target.registrationId)) {
                out.addAll(target.pushes);
                target.pushes.clear();
            }
        }
        return out;
    }

    /**
     * Seeds an event (epoch seconds) into an account's default calendar, with a reminder that many
     * minutes before its start for each number given; returns its evt_id.
     */
    public synchronized long addEvent(String accountName, String summary, long dtstart, long dtend, int... remindMinutesBefore) {
        return CalendarApi.add(store.accounts.get(accountName), summary, dtstart, dtend, remindMinutesBefore);
    }

    /** The stored fields of the account's first event with that summary, as JSON; null if there is none. */
    public synchronized String eventJson(String accountName, String summary) {
        return CalendarApi.find(store.accounts.get(accountName), summary);
    }

    /** The summaries of an account's events, in the order they were made. */
    public synchronized java.util.List<String> eventSummaries(String accountName) {
        return CalendarApi.summaries(store.accounts.get(accountName));
    }

    /** Seeds a contact into an account's contacts package (see ContactsApi); returns its id. */
    public synchronized int addContact(String accountName, String fullName, String... mails) {
        return ContactsApi.add(store.accounts.get(accountName), fullName, mails);
    }

    /** An account's contacts-package contacts as "full name <first address>". */
    public synchronized java.util.List<String> contactSummaries(String accountName) {
        return ContactsApi.summaries(store.accounts.get(accountName));
    }

    /**
     * Adds the armored OpenPGP keys of the text (public and secret key blocks, made elsewhere) to
     * an account's keys, as its user uploads them.
     */
    public synchronized void addPgpKeys(String accountName, String armored) {
        try {
            store.accounts.get(accountName).pgpKeys.addAll(InfoApi.readKeys(armored));
        } catch (ApiException e) {
            throw new IllegalArgumentException("no OpenPGP key in the text");
        }
    }

    /** The subjects of an account's mails marked important. */
    public synchronized java.util.List<String> importantSubjects(String accountName) {
        return MailApi.importantSubjects(store.accounts.get(accountName));
    }

    /**
     * TLS with a new RSA key and a certificate for the host signed by that key alone (the JDK's
     * keytool makes them in a temporary key store), so that no authority vouches for it.
     */
    private static SSLContext selfSignedTls(String host) throws IOException {
        Path file = Files.createTempFile("mailserver", ".p12");
        Files.delete(file);
        String password = newToken(12);
        try {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=" + host, "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", password)
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("no self-signed certificate", e);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private String scheme() {
        return http instanceof HttpsServer ? "https://" : "http://";
    }

    /** Whether the account has a session here, that is, logged in with its password. */
    public synchronized boolean hasSession(String accountName) {
        return sessions.values().stream().anyMatch(session -> session.account.name.equals(accountName));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return scheme() + http.getAddress().getHostString() + ":" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Lists an API in SYNO.API.Info again after {@link #leaveOut}, optionally with another highest
     * version (maxVersion > 0), as a server of another version lists it.
     */
    public synchronized void advertise(String name, int maxVersion) {
        ApiDef def = def(name);
        def.listed = true;
        if (maxVersion > 0) {
            def.maxVersion = maxVersion;
        }
    }

    /**
     * Leaves APIs out of SYNO.API.Info, as an older server that lacks them (they are still
     * answered): the app then leaves off the jobs that their presence switches on.
     */
    public synchronized void leaveOut(String... names) {
        for (String name : names) {
            def(name).listed = false;
        }
    }

    private ApiDef def(String name) {
        ApiDef def = apis.get(name);
        if (def == null) {
            throw new IllegalArgumentException("no such API here: " + name);
        }
        return def;
    }

    ApiDef api(String name, String path, int minVersion, int maxVersion, boolean needsSession) {
        ApiDef def = new ApiDef(name, path, minVersion, maxVersion, needsSession);
        apis.put(name, def);
        return def;
    }

    static String newToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---------------------------------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/webman/pingpong.cgi")) {
                JsonObject pong = new JsonObject();
                pong.addProperty("success", true);
                sendJson(exchange, pong, null);
                return;
            }
            if (path.startsWith(FileApi.SHARING_PATH)) {
                Store.Attachment file;
                synchronized (this) {
                    file = store.shareLinks.get(path.substring(FileApi.SHARING_PATH.length()));
                }
                if (file == null) {
                    sendBytes(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), null);
                } else {
                    exchange.getResponseHeaders().add("Content-Disposition",
                            "attachment; filename*=UTF-8''" + URLEncoder.encode(file.name, StandardCharsets.UTF_8).replace("+", "%20"));
                    sendBytes(exchange, 200, file.contentType, file.data, null);
                }
                return;
            }
            if (path.startsWith(PushApi.SNS_PATH) && "POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                JsonObject answer;
                synchronized (this) {
                    answer = PushApi.sns(store, body);
                }
                if (verbose) {
                    System.err.println("[mailserver] notification service " + (answer.get("success").getAsBoolean() ? "ok" : "error"));
                }
                sendJson(exchange, answer, null);
                return;
            }
            if (!path.startsWith("/webapi/")) {
                sendBytes(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Params params = readParams(exchange);
            String api = params.str("api", "");
            String method = params.str("method", "");
            int version = params.integer("version", 1);
            Call call = new Call(api, method, version, params, null);
            String host = exchange.getRequestHeaders().getFirst("Host");
            call.baseUrl = host != null ? scheme() + host + "/" : baseUrl();
            JsonObject envelope;
            Object result;
            synchronized (this) {
                try {
                    MailApi.sendDueScheduled(store);
                    call.session = findSession(exchange, params, apis.get(api));
                    result = dispatch(call);
                    envelope = null;
                } catch (ApiException e) {
                    result = null;
                    envelope = errorEnvelope(e);
                }
            }
            log(call, envelope);
            String cookie = null;
            if (call.newSid != null) {
                // Expires as well as Max-Age: java.net.CookieManager takes a Max-Age-only cookie as
                // an RFC 2965 one and sends it back as $Version="1"; id="..."
                String expires = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(COOKIE_MAX_AGE));
                cookie = COOKIE_NAME + "=" + call.newSid + "; Path=/; Expires=" + expires + "; Max-Age=" + COOKIE_MAX_AGE + "; HttpOnly";
            } else if (call.endSession) {
                cookie = COOKIE_NAME + "=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Max-Age=0";
            }
            if (result instanceof Download) {
                Download d = (Download) result;
                exchange.getResponseHeaders().add("Content-Disposition",
                        "attachment; filename*=UTF-8''" + URLEncoder.encode(d.name, StandardCharsets.UTF_8).replace("+", "%20"));
                sendBytes(exchange, 200, d.contentType, d.data, cookie);
                return;
            }
            if (envelope == null && result instanceof TopLevel) {
                envelope = successEnvelope(null);
                ((TopLevel) result).mergeInto(envelope);
            } else if (envelope == null) {
                envelope = successEnvelope((JsonElement) result);
            }
            sendJson(exchange, envelope, cookie);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, errorEnvelope(new ApiException(ApiException.UNKNOWN)), null);
        } finally {
            exchange.close();
        }
    }

    private void log(Call call, JsonObject error) {
        if (verbose) {
            System.err.println("[mailserver] " + call.api + "." + call.method + " v" + call.version
                    + (error == null ? " ok" : " error " + error.getAsJsonObject("error").get("code")));
        }
    }

    private Session findSession(HttpExchange exchange, Params params, ApiDef def) throws ApiException {
        String sid = params.str("_sid");
        if (sid == null) {
            sid = cookie(exchange.getRequestHeaders(), COOKIE_NAME);
        }
        if (sid == null) {
            return null;
        }
        Session session = sessions.get(sid);
        if (session == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (sessionTimeoutSeconds > 0 && now - session.lastUsed > sessionTimeoutSeconds * 1000L) {
            sessions.remove(sid);
            if (def != null && def.needsSession) {
                throw new ApiException(ApiException.SESSION_TIMEOUT);
            }
            return null;
        }
        session.lastUsed = now;
        return session;
    }

    private static String cookie(Headers headers, String name) {
        List<String> values = headers.get("Cookie");
        if (values == null) {
            return null;
        }
        for (String header : values) {
            // Netscape form "a=1; b=2", or RFC 2965 form "$Version=\"1\", a=\"1\";$Path=\"/\"".
            for (String part : header.split("[;,]")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    String value = part.substring(eq + 1).trim();
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    return value;
                }
            }
        }
        return null;
    }

    private static JsonObject successEnvelope(JsonElement data) {
        JsonObject env = new JsonObject();
        env.addProperty("success", true);
        if (data != null) {
            env.add("data", data);
        }
        return env;
    }

    static JsonObject errorEnvelope(ApiException e) {
        JsonObject env = new JsonObject();
        env.addProperty("success", false);
        JsonObject error = new JsonObject();
        error.addProperty("code", e.code);
        if (e.errors != null) {
            error.add("errors", e.errors);
        }
        env.add("error", error);
        return env;
    }

    private static void sendJson(HttpExchange exchange, JsonObject body, String cookie) throws IOException {
        sendBytes(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), cookie);
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body, String cookie) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", type);
        if (cookie != null) {
            headers.add("Set-Cookie", cookie);
        }
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---------------------------------------------------------------------------------- dispatch

    /** Runs one call (recursively for SYNO.Entry.Request); the data or a Download. */
    Object dispatch(Call call) throws ApiException {
        ApiDef def = apis.get(call.api);
        if (def == null) {
            throw new ApiException(ApiException.NO_SUCH_API);
        }
        Handler handler = def.methods.get(call.method);
        if (handler == null) {
            throw new ApiException(ApiException.NO_SUCH_METHOD);
        }
        if (def.needsSession && call.session == null) {
            throw new ApiException(ApiException.SID_NOT_FOUND);
        }
        // Params sent encrypted under the cipher key (as a login sends its password, see Crypto).
        Map<String, String> secret = crypto.decrypt(call.params.str(Crypto.CIPHER_KEY));
        if (secret != null) {
            secret.forEach(call.params::putRaw);
        }
        return handler.handle(call);
    }

    /** SYNO.Entry.Request request: compound=[{api,method,version,params...}], stop_when_error. */
    Object compound(Call call) throws ApiException {
        JsonElement list = call.params.json("compound");
        if (list == null || !list.isJsonArray()) {
            throw new ApiException(ApiException.MISSING_PARAM);
        }
        boolean stopWhenError = call.params.bool("stop_when_error", false);
        boolean hasFail = false;
        JsonArray results = new JsonArray();
        for (JsonElement item : list.getAsJsonArray()) {
            JsonElement entryElement = item;
            if (entryElement.isJsonPrimitive()) {
                entryElement = Params.tryParse(entryElement.getAsString());
            }
            JsonObject result = new JsonObject();
            if (entryElement == null || !entryElement.isJsonObject()) {
                result.addProperty("success", false);
                JsonObject error = new JsonObject();
                error.addProperty("code", ApiException.BAD_REQUEST);
                result.add("error", error);
                results.add(result);
                hasFail = true;
                if (stopWhenError) {
                    break;
                }
                continue;
            }
            JsonObject entry = entryElement.getAsJsonObject().deepCopy();
            Params params = Params.fromJsonObject(entry);
            String api = params.str("api", "");
            String method = params.str("method", "");
            int version = params.integer("version", 1);
            result.addProperty("api", api);
            result.addProperty("method", method);
            result.addProperty("version", version);
            Call child = new Call(api, method, version, params, call.session);
            child.baseUrl = call.baseUrl;
            try {
                Object data = dispatch(child);
                if (data instanceof Download) {
                    throw new ApiException(ApiException.BAD_REQUEST);
                }
                result.addProperty("success", true);
                if (data instanceof TopLevel) {
                    ((TopLevel) data).mergeInto(result);
                } else if (data != null) {
                    result.add("data", (JsonElement) data);
                }
                if (child.newSid != null) {
                    call.newSid = child.newSid;
                }
                if (child.endSession) {
                    call.endSession = true;
                }
            } catch (ApiException e) {
                JsonObject env = errorEnvelope(e);
                result.addProperty("success", false);
                result.add("error", env.get("error"));
                hasFail = true;
            }
            if (verbose) {
                System.err.println("[mailserver]   " + api + "." + method + " v" + version
                        + (result.get("success").getAsBoolean() ? " ok" : " error " + result.getAsJsonObject("error").get("code")));
            }
            results.add(result);
            if (hasFail && stopWhenError) {
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("has_fail", hasFail);
        data.add("result", results);
        return data;
    }

    // ---------------------------------------------------------------------------------- params

    private static Params readParams(HttpExchange exchange) throws IOException {
        Params params = new Params();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseUrlEncoded(query, params);
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length == 0) {
            return params;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            Multipart.parse(type, body, params);
        } else if (lower.startsWith("application/json")) {
            JsonElement json = Params.tryParse(new String(body, StandardCharsets.UTF_8));
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    params.putJson(e.getKey(), e.getValue());
                }
            }
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    static void parseUrlEncoded(String text, Params params) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.putRaw(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseUrlEncoded(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------- main

    /**
     * --port N (default 5000), --host H (default 127.0.0.1), --account name:password (repeatable),
     * --domain D (mail domain of accounts without @, default localhost), --dev-login, --quiet,
     * --session-timeout S, --leave-out API[,...], --advertise API[:maxVersion][,...],
     * --pgp-key name:file (armored keys for that account; repeatable), --https (HTTPS with a
     * self-signed certificate of its own instead of HTTP).
     */
    public static void main(String[] args) throws IOException {
        int port = 5000;
        String host = "127.0.0.1";
        String domain = "localhost";
        boolean devLogin = false;
        boolean verbose = true;
        boolean https = false;
        long timeout = 0;
        Map<String, String> accounts = new LinkedHashMap<>();
        List<String> advertise = new ArrayList<>();
        List<String> leaveOut = new ArrayList<>();
        Map<String, String> pgpKeys = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            switch (arg) {
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--host":
                    host = args[++i];
                    break;
                case "--domain":
                    domain = args[++i];
                    break;
                case "--account": {
                    String spec = args[++i];
                    int colon = spec.indexOf(':');
                    if (colon <= 0) {
                        throw new IllegalArgumentException("--account wants name:password");
                    }
                    accounts.put(spec.substring(0, colon), spec.substring(colon + 1));
                    break;
                }
                case "--advertise":
                    for (String item : args[++i].split(",")) {
                        advertise.add(item.trim());
                    }
                    break;
                case "--leave-out":
                    for (String item : args[++i].split(",")) {
                        leaveOut.add(item.trim());
                    }
                    break;
                case "--pgp-key": {
                    String spec = args[++i];
                    int colon = spec.indexOf(':');
                    String text = new String(Files.readAllBytes(Path.of(spec.substring(colon + 1))), StandardCharsets.UTF_8);
                    pgpKeys.merge(spec.substring(0, colon), text, String::concat);
                    break;
                }
                case "--dev-login":
                    devLogin = true;
                    break;
                case "--quiet":
                    verbose = false;
                    break;
                case "--https":
                    https = true;
                    break;
                case "--session-timeout":
                    timeout = Long.parseLong(args[++i]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + arg);
            }
        }
        if (accounts.isEmpty()) {
            throw new IllegalArgumentException("give at least one --account name:password");
        }
        MailServer server = start(host, port, accounts, domain, devLogin, verbose, https);
        server.sessionTimeoutSeconds = timeout;
        server.leaveOut(leaveOut.toArray(new String[0]));
        pgpKeys.forEach(server::addPgpKeys);
        for (String item : advertise) {
            int colon = item.lastIndexOf(':');
            if (colon > 0) {
                server.advertise(item.substring(0, colon), Integer.parseInt(item.substring(colon + 1)));
            } else {
                server.advertise(item, 0);
            }
        }
        System.err.println("[mailserver] listening on " + server.baseUrl() + " accounts " + accounts.keySet());
    }
}
