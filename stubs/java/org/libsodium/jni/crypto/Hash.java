/*
 * Stand-in for libsodium-jni (org.libsodium.jni.crypto.Hash), whose AAR carries only Android native
 * libraries. The app only constructs it (the library's constructor loads the native code); the
 * hashing it needs is Sodium.crypto_generichash.
 */
package org.libsodium.jni.crypto;

public class Hash {
}
