/*
 * Stand-in for the PersistentCookieJar library (com.github.franmontiel:PersistentCookieJar), which
 * no registry here serves: only the members that the app calls.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import okhttp3.Cookie;

/** Turns a cookie into a hex string and back. */
public class SerializableCookie {

    /**
     * Writes the fields with DataOutputStream rather than Java object serialization as the library
     * does, so hex strings saved by the library do not decode here.
     */
    public String encode(Cookie cookie) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeUTF(cookie.name());
            out.writeUTF(cookie.value());
            out.writeLong(cookie.persistent() ? cookie.expiresAt() : -1L);
            out.writeUTF(cookie.domain());
            out.writeUTF(cookie.path());
            out.writeBoolean(cookie.secure());
            out.writeBoolean(cookie.httpOnly());
            out.writeBoolean(cookie.hostOnly());
        } catch (IOException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The cookie, or null when the text is not one that encode wrote. */
    public Cookie decode(String encoded) {
        if (encoded == null || encoded.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[encoded.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(encoded.substring(2 * i, 2 * i + 2), 16);
            }
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
                Cookie.Builder builder = new Cookie.Builder().name(in.readUTF()).value(in.readUTF());
                long expiresAt = in.readLong();
                if (expiresAt != -1L) {
                    builder.expiresAt(expiresAt);
                }
                String domain = in.readUTF();
                builder.path(in.readUTF());
                if (in.readBoolean()) {
                    builder.secure();
                }
                if (in.readBoolean()) {
                    builder.httpOnly();
                }
                if (in.readBoolean()) {
                    builder.hostOnlyDomain(domain);
                } else {
                    builder.domain(domain);
                }
                return builder.build();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
