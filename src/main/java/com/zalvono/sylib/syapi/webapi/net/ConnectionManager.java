/*
 * Turns a ready WebAPI call into an HTTP request and the answer into the call's response type, and
 * tracks whether the session is lost. doRequest first settles the base URL with makeSureURL and
 * looks up the API's path and version range in the work environment's ApiManager. It then builds a
 * form or multipart body with generateRequestBody and parses the answer with Gson, or streams it
 * to a file for a download call. Each HTTP call sits in mWorkingCalls while it runs, so
 * cancelAllWorkingWork can stop it. setLoginException stores the login error and signals
 * subscribers of the login-status stream.
 */
package com.zalvono.sylib.syapi.webapi.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalvono.sylib.syapi.net.ProgressObserver;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.DownloadResponseVo;
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.relay.RelayRecordKey;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * The connection to one server: where it is, whether the session is lost (and why), and the
 * transport of WebAPI calls. A call is an HTTP POST, form-urlencoded (multipart when a parameter
 * is a file), to base/webapi/path-of-the-api with the fields api, method, version and the
 * parameters; strings are sent JSON-quoted, lists, maps and other objects as JSON. The session
 * travels in the cookie the login set.
 */
public class ConnectionManager {
    private static final String LOG_TAG = ConnectionManager.class.getSimpleName();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String WEBAPI_PATH = "webapi/";
    private static final String PARAM_KEY__API = "api";
    private static final String PARAM_KEY__METHOD = "method";
    private static final String PARAM_KEY__VERSION = "version";
    /**
     * Only computeUrl sends the session id as a parameter; doRequest relies on the cookie the
     * login set.
     */
    private static final String PARAM_KEY__SID = "_sid";
    /**
     * Used by parseBaseUrl when the typed address carries no port of its own.
     */
    private static final int DEFAULT_HTTP_PORT = 5000;
    private static final int DEFAULT_HTTPS_PORT = 5001;
    private static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
    /**
     * Chunk size for readDownload; progress is reported once per chunk read.
     */
    private static final int BUFFER_SIZE = 8192;

    private final SyHttpClient mHttpClient;
    /**
     * Not final because setConnectData can switch servers, and makeSureURL stores the resolved URL
     * inside it.
     */
    private ConnectData mConnectData;
    /**
     * Volatile, so a thread reading the login state sees the latest error without locking; null
     * means the session is usable.
     */
    private volatile NotLoginException mLoginException;
    /**
     * Serialized, so setLoginException may be called from several threads. A PublishSubject
     * replays nothing, so a new subscriber only sees changes made after it subscribed.
     */
    private final Subject<Boolean> mSubjectLoginStatusChanged = PublishSubject.<Boolean>create().toSerialized();
    /**
     * A concurrent set, because calls add and remove themselves from their own threads while
     * cancelAllWorkingWork may be iterating it.
     */
    private final Set<Call> mWorkingCalls = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public ConnectionManager(SyHttpClient httpClient, ConnectData connectData) {
        mHttpClient = httpClient;
        mConnectData = connectData;
    }

    public ConnectData getConnectData() {
        return mConnectData;
    }

    public void setConnectData(ConnectData connectData) {
        mConnectData = connectData;
    }

    /**
     * The base URL of the server, once known.
     */
    public URL getURL() {
        return mConnectData != null ? mConnectData.getUrl() : null;
    }

    // ---- login state ----

    public NotLoginException getLoginException() {
        return mLoginException;
    }

    public void setLoginException(NotLoginException loginException) {
        mLoginException = loginException;
        // Emits true when the error is cleared and false when one is set. It emits on every call,
        // even if the state did not change.
        mSubjectLoginStatusChanged.onNext(loginException == null);
    }

    public void clearLoginException() {
        setLoginException(null);
    }

    public boolean isWithLoginException() {
        return mLoginException != null;
    }

    /**
     * A login error other than a failed QuickConnect lookup: retrying the login cannot help.
     */
    public boolean isWithNonQCLoginException() {
        NotLoginException exception = mLoginException;
        // Read once into a local, so the null check and the QuickConnect test look at the same
        // object.
        return exception != null && !exception.isQuickConnectFailed();
    }

    /**
     * Emits whether the session is usable each time the login state changes.
     */
    public Observable<Boolean> getObservableLoginStatusChanged() {
        return mSubjectLoginStatusChanged;
    }

    // ---- address ----

    /**
     * Works out the base URL from the address the user typed (host, host:port or a URL; default
     * ports 5001 for HTTPS, 5000 for HTTP), resolving a QuickConnect ID.
     */
    public void makeSureURL(WorkEnvironment workEnvironment) throws RelayException {
        // Read once, so a concurrent setConnectData cannot switch objects halfway through.
        ConnectData connectData = mConnectData;
        if (connectData == null || connectData.getUserInputAddress() == null) {
            return;
        }
        URL url = connectData.getUrl();
        // The typed address is parsed only while no URL is stored; once one is set, it is reused
        // as the starting point.
        if (url == null) {
            url = parseBaseUrl(connectData.getUserInputAddress(), connectData.isHttps());
            if (url == null) {
                // If HttpUrl cannot parse the address, the URL stays unset, and requireBaseUrl
                // then fails the request.
                return;
            }
        }
        // A QuickConnect ID host must be translated to a real address before the server can be
        // reached.
        if (RelayUtil.isQuickConnectId(url.getHost())) {
            URL realUrl = RelayUtil.getRealURL(url, connectData.isHttps());
            // If getRealURL hands back the same host, the ID was not translated. The relay record
            // is then resolved and the lookup is repeated.
            if (realUrl.getHost().equals(url.getHost())) {
                RelayUtil.resolveRelayRecord(RelayRecordKey.getInstance(url.getHost(), connectData.isHttps()));
                realUrl = RelayUtil.getRealURL(url, connectData.isHttps());
            }
            // The translated URL replaces the stored one, so the next call starts from the real
            // host.
            connectData.setUrl(realUrl);
            return;
        }
        connectData.setUrl(url);
    }

    private static URL parseBaseUrl(String userInputAddress, boolean isHttps) {
        String address = userInputAddress.trim();
        String scheme = isHttps ? "https" : "http";
        HttpUrl httpUrl = HttpUrl.parse(address.contains("://") ? address : scheme + "://" + address);
        if (httpUrl == null) {
            return null;
        }
        int port = httpUrl.port();
        boolean isPortTyped = address.contains("://")
                ? HttpUrl.defaultPort(httpUrl.scheme()) != port || address.matches("^[a-zA-Z]+://[^/]+:\\d+.*$")
                : address.matches("^[^/]+:\\d+.*$");
        if (!isPortTyped) {
            port = "https".equals(httpUrl.scheme()) ? DEFAULT_HTTPS_PORT : DEFAULT_HTTP_PORT;
        }
        return httpUrl.newBuilder().port(port).encodedPath("/").query(null).build().url();
    }

    private HttpUrl requireBaseUrl() throws IOException {
        URL url = getURL();
        HttpUrl baseUrl = url != null ? HttpUrl.get(url) : null;
        if (baseUrl == null) {
            // A missing address fails the call as an IOException, the same way a network error
            // would.
            throw new IOException("No server address");
        }
        return baseUrl;
    }

    // ---- cookies ----

    /**
     * Copies the cookies of one address to another, when the same server is reached on a new
     * route.
     */
    public void copyCookie(URL oldUrl, URL newUrl) {
        CookieHandler cookieHandler = mHttpClient.getCookieHandler();
        if (cookieHandler == null || oldUrl == null || newUrl == null) {
            return;
        }
        try {
            URI oldUri = oldUrl.toURI();
            URI newUri = newUrl.toURI();
            // CookieHandler.get answers with request headers, so the cookies come back as "Cookie"
            // header values such as "id=abc; lang=en", not as cookie objects.
            Map<String, List<String>> cookies = cookieHandler.get(oldUri, Collections.<String, List<String>>emptyMap());
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : cookies.entrySet()) {
                if ("Cookie".equalsIgnoreCase(entry.getKey())) {
                    for (String header : entry.getValue()) {
                        for (String pair : header.split(";")) {
                            HttpCookie cookie = parseCookiePair(pair);
                            if (cookie != null) {
                                // Each cookie is rebuilt as a Set-Cookie line with Path=/, so the
                                // new address sends it for every path. Only name and value carry
                                // over, not other attributes such as expiry.
                                values.add(cookie.getName() + "=" + cookie.getValue() + "; Path=/");
                            }
                        }
                    }
                }
            }
            if (!values.isEmpty()) {
                // Stored as a response header, so the handler keeps the cookies as if the new
                // address had set them.
                cookieHandler.put(newUri, Collections.singletonMap("Set-Cookie", values));
            }
        } catch (URISyntaxException | IOException e) {
            Log.e(LOG_TAG, "copyCookie: ", e);
        }
    }

    private static HttpCookie parseCookiePair(String pair) {
        int index = pair.indexOf('=');
        // A pair with no '=' or one that starts with '=' gives no cookie, for example a bare "
        // secure".
        if (index <= 0) {
            return null;
        }
        // Splits at the first '=', so a value such as "a=b=c" keeps "b=c".
        return new HttpCookie(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
    }

    // ---- requests ----

    /**
     * Cancels every request in flight.
     */
    public void cancelAllWorkingWork() {
        // Cancelling makes a blocked execute in doRequest fail with an IOException. Those calls
        // then remove themselves in their finally blocks, and after the clear those removals find
        // nothing.
        for (Call call : mWorkingCalls) {
            call.cancel();
        }
        mWorkingCalls.clear();
    }

    /**
     * Downloads a URL of the server (or any URL) with the session cookie into the sink.
     */
    public void doRequest(String url, BufferedSink sink) throws IOException {
        // HttpUrl.get throws IllegalArgumentException for text that is not an http or https URL.
        HttpUrl httpUrl = HttpUrl.get(url);
        Request request = new Request.Builder().url(httpUrl).get().build();
        Call call = mHttpClient.newCall(request);
        mWorkingCalls.add(call);
        // try-with-resources closes the response even when writing to the sink fails.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + httpUrl.redact());
            }
            ResponseBody body = response.body();
            if (body != null) {
                // writeAll copies the whole body into the sink. A missing body leaves the sink
                // untouched and raises no error.
                sink.writeAll(body.source());
                sink.flush();
            }
        } finally {
            mWorkingCalls.remove(call);
        }
    }

    /**
     * Sends a WebAPI call and parses the answer into the type of the call. A download call writes
     * the body into its file; an error answered as JSON instead is parsed as the envelope.
     *
     * @param callHolder receives the HTTP call while it runs, so that it can be cancelled; may be null
     */
    public <ResponseType extends BasicResponseVo> ResponseType doRequest(
            WorkEnvironment workEnvironment, ApiRequestCall<ResponseType> apiRequestCall,
            ProgressObserver progressObserver, AtomicReference<Call> callHolder) throws NoApiException, IOException {
        // Runs on every call, so the address or QuickConnect ID is translated before anything is
        // sent. An API missing from the table then throws NoApiException, also before any request
        // goes out.
        makeSureURL(workEnvironment);
        Api api = workEnvironment.getApiManager().fetchAPI(apiRequestCall.getApiName());
        // addPathSegments splits on '/', so "entry.cgi" adds one segment after webapi and
        // "a/b.cgi" adds two.
        HttpUrl url = requireBaseUrl().newBuilder().addPathSegments(WEBAPI_PATH + api.getPath()).build();

        // An API whose maximum version is 0 or less is sent as version 1 without asking the
        // version computer. Otherwise an API serving 1-3 with no computer is sent as version 3.
        Request request = new Request.Builder()
                .url(url)
                .post(generateRequestBody(apiRequestCall, api.getMaxVersion() > 0 ? apiRequestCall.getVersion(api) : 1))
                .build();
        Call call = mHttpClient.newCall(request);
        // Set before execute, so another thread can cancel the call while execute blocks.
        if (callHolder != null) {
            callHolder.set(call);
        }
        mWorkingCalls.add(call);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                // A status outside 2xx fails before the body is read.
                throw new IOException("HTTP " + response.code() + " for " + apiRequestCall.getApiName());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("Empty answer for " + apiRequestCall.getApiName());
            }
            // A JSON content type on a download call means the server answered with an envelope
            // instead of the file, so it is parsed like any other answer.
            if (apiRequestCall.isDownload() && !isJson(body.contentType())) {
                return readDownload(apiRequestCall, body, progressObserver);
            }
            try (Reader reader = body.charStream()) {
                // Gson returns null for an empty body, which is turned into an IOException like a
                // parse failure.
                ResponseType responseVo = GSON.fromJson(reader, apiRequestCall.getReturnType());
                if (responseVo == null) {
                    throw new IOException("Empty answer for " + apiRequestCall.getApiName());
                }
                return responseVo;
            } catch (JsonParseException e) {
                throw new IOException("Unreadable answer for " + apiRequestCall.getApiName(), e);
            }
        } finally {
            mWorkingCalls.remove(call);
            if (callHolder != null) {
                // compareAndSet clears the holder only if it still holds this call, so a call set
                // there later by someone else is kept.
                callHolder.compareAndSet(call, null);
            }
        }
    }

    private static boolean isJson(MediaType mediaType) {
        // Matches application/json and any other type whose subtype is json, whatever its charset
        // parameter.
        return mediaType != null && "json".equalsIgnoreCase(mediaType.subtype());
    }

    private <ResponseType extends BasicResponseVo> ResponseType readDownload(
            ApiRequestCall<ResponseType> apiRequestCall, ResponseBody body, ProgressObserver progressObserver) throws IOException {
        String fileName = apiRequestCall.getDownloadFileName();
        if (fileName == null) {
            throw new IOException("No file to download " + apiRequestCall.getApiName() + " into");
        }
        File file = new File(fileName);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // contentLength is -1 when the server sends no length, and the observer then receives -1
        // as the total.
        long total = body.contentLength();
        long count = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        // The file is created or overwritten and fully written before the response object is
        // built.
        try (InputStream input = body.byteStream(); OutputStream output = new java.io.FileOutputStream(file)) {
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                count += read;
                if (progressObserver != null) {
                    progressObserver.onProgress(count, total);
                }
            }
        }
        // The response object comes from parsing a minimal success envelope, so any
        // BasicResponseVo type works. Only a DownloadResponseVo also receives the file, byte count
        // and content type.
        ResponseType responseVo = GSON.fromJson("{\"success\":true}", apiRequestCall.getReturnType());
        if (responseVo instanceof DownloadResponseVo) {
            DownloadResponseVo downloadResponseVo = (DownloadResponseVo) responseVo;
            downloadResponseVo.setFile(file);
            // count is the number of bytes actually written, which can differ from the announced
            // length.
            downloadResponseVo.setContentLength(count);
            MediaType contentType = body.contentType();
            downloadResponseVo.setContentType(contentType != null ? contentType.toString() : null);
        }
        return responseVo;
    }

    private static RequestBody generateRequestBody(ApiRequestCall<?> apiRequestCall, int version) {
        Map<String, Object> params = apiRequestCall.getParams();
        boolean isMultipart = false;
        // One File value is enough to switch the whole body to multipart.
        for (Object value : params.values()) {
            if (value instanceof File) {
                isMultipart = true;
                break;
            }
        }
        if (isMultipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(PARAM_KEY__API, apiRequestCall.getApiName())
                    .addFormDataPart(PARAM_KEY__METHOD, apiRequestCall.getMethodName())
                    .addFormDataPart(PARAM_KEY__VERSION, String.valueOf(version));
            List<Map.Entry<String, Object>> files = new ArrayList<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof File) {
                    files.add(entry);
                } else {
                    builder.addFormDataPart(entry.getKey(), encodeValue(entry.getValue()));
                }
            }
            // The file parts go last, after the fields that describe them.
            for (Map.Entry<String, Object> entry : files) {
                File file = (File) entry.getValue();
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, MEDIA_TYPE_OCTET_STREAM));
            }
            return builder.build();
        }
        // Encoded as UTF-8; api, method and version go first, followed by the parameters in the
        // call's map order.
        FormBody.Builder builder = new FormBody.Builder(StandardCharsets.UTF_8)
                .add(PARAM_KEY__API, apiRequestCall.getApiName())
                .add(PARAM_KEY__METHOD, apiRequestCall.getMethodName())
                .add(PARAM_KEY__VERSION, String.valueOf(version));
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.add(entry.getKey(), encodeValue(entry.getValue()));
        }
        return builder.build();
    }

    /**
     * The text of one parameter: a string JSON-quoted, a number or boolean as it is, anything
     * else as JSON.
     */
    public static String encodeValue(Object value) {
        // Written without quotes, so 5 stays 5 and true stays true.
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof JsonElement) {
            // A JsonElement is already JSON, and toString prints it compactly, for example [1,2].
            return value.toString();
        }
        // A string gets quotes and escapes, so a"b becomes "a\"b"; null becomes null, and a list
        // or map becomes a JSON array or object.
        return GSON.toJson(value);
    }

    /**
     * One request of a SYNO.Entry.Request batch: {"api","method","version", params...}, the
     * parameters as JSON values.
     */
    public static JsonObject toCompoundEntry(ApiRequestCall<?> apiRequestCall, ApiManager apiManager) {
        JsonObject entry = new JsonObject();
        entry.addProperty(PARAM_KEY__API, apiRequestCall.getApiName());
        entry.addProperty(PARAM_KEY__METHOD, apiRequestCall.getMethodName());
        // Uses retrieve rather than fetchAPI, so an API missing from the table does not fail the
        // batch and is sent as version 1.
        Api api = apiManager.retrieve(apiRequestCall.getApiName());
        entry.addProperty(PARAM_KEY__VERSION, api != null ? apiRequestCall.getVersion(api) : 1);
        for (Map.Entry<String, Object> param : apiRequestCall.getParams().entrySet()) {
            Object value = param.getValue();
            // Values stay typed JSON here rather than text from encodeValue, because the batch
            // entry is itself a JSON object.
            entry.add(param.getKey(), value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return entry;
    }

    /**
     * The GET URL of a call, for a viewer that loads it itself: the parameters in the query and
     * the session id, so that no cookie is needed. A file name, when given, is added to the path
     * so that the viewer sees it.
     */
    public String computeUrl(WorkEnvironment workEnvironment, ApiRequestCall<?> apiRequestCall, String fileName, String sid) {
        return computeUrl(workEnvironment, apiRequestCall, fileName, sid, true);
    }

    /**
     * As above; without withParams the call's own parameters stay out of the query.
     */
    public String computeUrl(WorkEnvironment workEnvironment, ApiRequestCall<?> apiRequestCall, String fileName, String sid, boolean withParams) {
        try {
            // Errors are logged and turned into a null result, so a caller must check for null.
            makeSureURL(workEnvironment);
            Api api = workEnvironment.getApiManager().fetchAPI(apiRequestCall.getApiName());
            HttpUrl.Builder builder = requireBaseUrl().newBuilder().addPathSegments(WEBAPI_PATH + api.getPath());
            if (fileName != null && !fileName.isEmpty()) {
                // addPathSegment percent-encodes the name, so a slash inside it stays within one
                // segment.
                builder.addPathSegment(fileName);
            }
            // Unlike doRequest, the version computer is asked even when the maximum version is 0,
            // and without a computer the maximum is used as is.
            builder.addQueryParameter(PARAM_KEY__API, apiRequestCall.getApiName())
                    .addQueryParameter(PARAM_KEY__METHOD, apiRequestCall.getMethodName())
                    .addQueryParameter(PARAM_KEY__VERSION, String.valueOf(apiRequestCall.getVersion(api)));
            for (Map.Entry<String, Object> entry : withParams ? apiRequestCall.getParams().entrySet() : Collections.<String, Object>emptyMap().entrySet()) {
                // Values go through encodeValue, so strings carry their JSON quotes in the query
                // just as they do in form fields.
                builder.addQueryParameter(entry.getKey(), encodeValue(entry.getValue()));
            }
            // A null sid leaves _sid out of the query.
            if (sid != null) {
                builder.addQueryParameter(PARAM_KEY__SID, sid);
            }
            return builder.build().toString();
        } catch (NoApiException | IOException e) {
            Log.e(LOG_TAG, "computeUrl: ", e);
            return null;
        }
    }
}
