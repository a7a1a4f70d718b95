/*
 * Stand-in for libsodium-jni (org.libsodium.jni.crypto.Random), whose AAR carries only Android
 * native libraries. Only the member the app calls: random bytes from the JDK's SecureRandom.
 */
package org.libsodium.jni.crypto;

import java.security.SecureRandom;

public class Random {
    private static final SecureRandom RANDOM = new SecureRandom();

    public byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
