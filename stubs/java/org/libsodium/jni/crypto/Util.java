/*
 * Stand-in for libsodium-jni (org.libsodium.jni.crypto.Util), whose AAR carries only Android native
 * libraries. Only the members the app calls.
 */
package org.libsodium.jni.crypto;

import java.util.Arrays;

public class Util {
    /** a followed by b. */
    public static byte[] merge(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** bytes[start..end). */
    public static byte[] slice(byte[] bytes, int start, int end) {
        return Arrays.copyOfRange(bytes, start, end);
    }
}
