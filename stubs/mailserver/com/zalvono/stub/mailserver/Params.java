/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of one API call, read leniently: a form value is JSON-parsed when it is valid JSON
 * and kept as the raw string otherwise; a string that holds JSON is parsed again where a list, map or
 * number is wanted; booleans are true, "true", "yes" or 1.
 */
final class Params {
    private static final Gson GSON = new Gson();

    /** One uploaded file of a multipart request. */
    static final class FilePart {
        final String field;
        final String fileName;
        final String contentType;
        final byte[] data;

        FilePart(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, JsonElement> values = new LinkedHashMap<>();
    private final Map<String, String> raw = new LinkedHashMap<>();
    final List<FilePart> files = new ArrayList<>();

    /** Adds a value that came as text (query string, form field, multipart field). */
    void putRaw(String key, String value) {
        raw.put(key, value);
        values.put(key, parseJsonOrString(value));
    }

    /** Adds a value that came inside JSON (a compound entry). */
    void putJson(String key, JsonElement value) {
        values.put(key, value == null ? JsonNull.INSTANCE : value);
        raw.remove(key);
    }

    static Params fromJsonObject(JsonObject object) {
        Params params = new Params();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            params.putJson(e.getKey(), e.getValue());
        }
        return params;
    }

    Map<String, JsonElement> all() {
        return values;
    }

    /** Parses strict JSON (any top-level value); on failure the raw string stands. */
    static JsonElement parseJsonOrString(String text) {
        if (text == null) {
            return JsonNull.INSTANCE;
        }
        JsonElement parsed = tryParse(text);
        return parsed != null ? parsed : new JsonPrimitive(text);
    }

    static JsonElement tryParse(String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return null;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(t));
            reader.setLenient(false);
            JsonElement element = GSON.getAdapter(JsonElement.class).read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                return null;
            }
            return element;
        } catch (Exception e) {
            return null;
        }
    }

    boolean has(String key) {
        JsonElement e = values.get(key);
        return e != null && !e.isJsonNull();
    }

    JsonElement get(String key) {
        return values.get(key);
    }

    /** The value as JSON; a string holding JSON is parsed. */
    JsonElement json(String key) {
        JsonElement e = values.get(key);
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            JsonElement again = tryParse(e.getAsString());
            if (again != null) {
                return again;
            }
        }
        return e;
    }

    String str(String key) {
        return str(key, null);
    }

    String str(String key, String def) {
        JsonElement e = values.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        if (e.isJsonPrimitive()) {
            String s = e.getAsString();
            if (!raw.containsKey(key) && e.getAsJsonPrimitive().isString() && s.length() >= 2 && s.startsWith("\"")) {
                // A JSON-encoded string inside JSON (compound entries): unwrap once.
                JsonElement inner = tryParse(s);
                if (inner != null && inner.isJsonPrimitive() && inner.getAsJsonPrimitive().isString()) {
                    return inner.getAsString();
                }
            }
            return s;
        }
        String r = raw.get(key);
        return r != null ? r : e.toString();
    }

    /** The raw text of a form field (before JSON parsing), or the string value. */
    String rawStr(String key) {
        String r = raw.get(key);
        return r != null ? r : str(key);
    }

    String require(String key) throws ApiException {
        String s = str(key);
        if (s == null) {
            throw new ApiException(ApiException.MISSING_PARAM);
        }
        return s;
    }

    long lng(String key, long def) {
        return toLong(json(key), def);
    }

    int integer(String key, int def) {
        return (int) lng(key, def);
    }

    long requireLong(String key) throws ApiException {
        if (!has(key)) {
            throw new ApiException(ApiException.MISSING_PARAM);
        }
        JsonElement e = json(key);
        if (e.isJsonArray() && e.getAsJsonArray().size() > 0) {
            e = e.getAsJsonArray().get(0);
        }
        Long v = toLongOrNull(e);
        if (v == null) {
            throw new ApiException(ApiException.BAD_REQUEST);
        }
        return v;
    }

    boolean bool(String key, boolean def) {
        return toBool(json(key), def);
    }

    List<JsonElement> list(String key) {
        List<JsonElement> out = new ArrayList<>();
        JsonElement e = json(key);
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString().trim();
            if (!s.isEmpty()) {
                for (String part : s.split(",")) {
                    out.add(parseJsonOrString(part.trim()));
                }
            }
        } else {
            out.add(e);
        }
        return out;
    }

    List<Long> longList(String key) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : list(key)) {
            Long v = toLongOrNull(e);
            if (v != null) {
                out.add(v);
            }
        }
        return out;
    }

    List<String> strList(String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list(key)) {
            if (e.isJsonPrimitive()) {
                out.add(e.getAsString());
            } else if (!e.isJsonNull()) {
                out.add(e.toString());
            }
        }
        return out;
    }

    static Long toLongOrNull(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                return p.getAsNumber().longValue();
            }
            if (p.isBoolean()) {
                return p.getAsBoolean() ? 1L : 0L;
            }
            String s = p.getAsString().trim();
            if (s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2) {
                s = s.substring(1, s.length() - 1);
            }
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException ex) {
                try {
                    return (long) Double.parseDouble(s);
                } catch (NumberFormatException ex2) {
                    return null;
                }
            }
        }
        return null;
    }

    static long toLong(JsonElement e, long def) {
        Long v = toLongOrNull(e);
        return v != null ? v : def;
    }

    static boolean toBool(JsonElement e, boolean def) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return def;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            return p.getAsNumber().doubleValue() != 0;
        }
        String s = p.getAsString().trim().toLowerCase();
        if (s.equals("true") || s.equals("yes") || s.equals("1") || s.equals("on")) {
            return true;
        }
        if (s.equals("false") || s.equals("no") || s.equals("0") || s.equals("off") || s.isEmpty()) {
            return false;
        }
        return def;
    }

    @Override
    public String toString() {
        Map<String, JsonElement> shown = new LinkedHashMap<>(values);
        return shown.toString();
    }
}
