/*
 * Runs PGP sign-and-encrypt and decrypt-and-verify round trips through PgpManager. A fresh RSA key
 * pair for Alice is generated with Bouncy Castle and armored. It is stored as a public and a
 * private PgpKeyInfo through PgpKeyManager, then read back by a PgpManager whose fields are set as
 * the app sets them. signEncrypt answers the pass phrase request with PASS, and decryptVerify
 * polls the main looper for the result. The two tests cover a signed and encrypted message with
 * trailing text, and a clear-signed text with trailing white space.
 */
package com.zalvono.dsmail.model.pgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyRequest;
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyResponse;
import com.zalvono.dsmail.model.pgp.data.PgpKeyInfo;
import com.zalvono.dsmail.model.pgp.data.PgpProcessorConfig;
import com.zalvono.dsmail.model.pgp.data.PgpSignEncryptRequest;
import com.zalvono.dsmail.model.pgp.data.PgpSignEncryptResponse;
import com.zalvono.dsmail.providers.common.MailPlusDbUtils;

import org.apache.http.concurrent.FutureCallback;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.*;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.*;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** PGP sign + encrypt and decrypt + verify through PgpManager, with the keys kept in the local database. */
@RunWith(StartApp.Runner.class)
public class PgpManagerTest {

    /**
     * Pass phrase that protects the generated secret key; signEncrypt hands it back when asked.
     */
    private static final char[] PASS = "pw".toCharArray();

    @Test
    public void signEncryptThenDecryptVerify() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PgpManager manager = managerWithAliceKeys(context);

        PgpSignEncryptRequest req = new PgpSignEncryptRequest("Meet at noon.");
        // The signer alias differs in case from the stored address, and the test still expects
        // success.
        req.enableSign("ALICE@example.com");
        req.enableEncryption(List.of("alice@example.com"));
        String armored = signEncrypt(manager, req);

        // The pass phrase given while signing is remembered, so decrypting asks for none.
        PgpDecryptVerifyResponse got = decryptVerify(manager, armored + "P.S.", null);
        assertTrue(got.isDecryptionSuccess());
        assertTrue(got.isVerifyingSuccess());
        // The text appended after the armored block comes back after the decrypted text, on a line
        // of its own.
        assertEquals("Meet at noon.\nP.S.", got.getDecryptedText());
    }

    @Test
    public void clearSignedTextWithTrailingWhiteSpaceVerifies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PgpManager manager = managerWithAliceKeys(context);

        // Signed only, so clear-signed; the last line keeps its trailing tab.
        PgpSignEncryptRequest req = new PgpSignEncryptRequest("Meet at noon.  \nBring the notes.\t");
        req.enableSign("alice@example.com");
        // Signed without encryption; the armored output is verified straight away, with no pass
        // phrase given.
        PgpDecryptVerifyResponse got = decryptVerify(manager, signEncrypt(manager, req), null);
        assertTrue(got.isWithSignature());
        // A null error message means the signature verified despite the trailing spaces and the
        // tab.
        assertEquals(null, got.getSignatureErrorMessage(context));
    }

    /** Alice's generated key pair kept in the local database, and a PgpManager that reads it. */
    private static PgpManager managerWithAliceKeys(Context context) throws Exception {
        // Opens the local database before keys are written to it.
        MailPlusDbUtils.login(context);
        String[] keys = armoredKeyPair("Alice <alice@example.com>", PASS);
        // The fingerprint of the ring's master public key, as lowercase hex, identifies both key
        // entries below.
        String fingerprint = Hex.toHexString(new PGPPublicKeyRing(PGPUtil.getDecoderStream(new ByteArrayInputStream(keys[0].getBytes())),
                new JcaKeyFingerprintCalculator()).getPublicKey().getFingerprint());
        PgpKeyInfo pub = new PgpKeyInfo(fingerprint, "Alice", "alice@example.com");
        pub.setAsPublic(keys[0]);
        PgpKeyInfo sec = new PgpKeyInfo(fingerprint, "Alice", "alice@example.com");
        sec.setAsPrivate(keys[1]);
        // The public and private entries share the fingerprint and are stored in one call.
        new PgpKeyManager(context).setKeys(List.of(pub, sec));
        return manager(context);
    }

    /** Signs (and encrypts) as the compose screen asks it, giving the pass phrase; returns the armored message. */
    private static String signEncrypt(PgpManager manager, PgpSignEncryptRequest req) {
        AtomicReference<PgpSignEncryptResponse> sent = new AtomicReference<>();
        // sent is read right after the call returns, with no waiting, so this helper expects
        // onFinish to have run by then. The missing-key and key-selection callbacks never complete
        // theirs.
        manager.signAndEncryptMessage(req, new PgpManager.SingEncryptCallback() {
            public void onFinish(PgpSignEncryptResponse resp) { sent.set(resp); }
            public void onConfirmMissingKey(Collection<String> missingId, FutureCallback callback) { }
            public void onSelectSignKey(Collection<PGPSecretKey> keys, FutureCallback<PGPSecretKey> callback) { }
            public void onRequestPassPhrase(String alias, PGPSecretKey key, FutureCallback<char[]> callback) {
                callback.completed(PASS);
            }
        });
        assertEquals(PgpSignEncryptResponse.Result.SUCCESS, sent.get().getResult());
        return sent.get().getResultMessage();
    }

    /** A PgpManager as the app builds it, with the keys kept in the local database. */
    public static PgpManager manager(Context context) {
        PgpManager manager = new PgpManager();
        // The fields are set directly; the config is created before the processor, which takes it.
        manager.mContext = context;
        manager.mPgpKeyManager = new PgpKeyManager(context);
        manager.mPgpKeyManager.loadPgpKeys();  // read back from the database
        manager.mPgpProcessorConfig = new PgpProcessorConfig();
        manager.mPgpProcessor = new PgpProcessor(manager.mPgpProcessorConfig);
        manager.mPgpHistoryAccessManager = new PgpHistoryAccessManager();
        return manager;
    }

    /** Decrypts and verifies as the reading screen asks it, giving the pass phrase if asked (null: none). */
    public static PgpDecryptVerifyResponse decryptVerify(PgpManager manager, String armored, char[] passphrase) throws InterruptedException {
        AtomicReference<PgpDecryptVerifyResponse> got = new AtomicReference<>();
        manager.decryptVerifyMessage(new PgpDecryptVerifyRequest(armored), new PgpManager.DecryptVerifyCallback() {
            public void onFinish(PgpDecryptVerifyResponse resp) { got.set(resp); }
            public void onRequestPassPhrase(String alias, PGPSecretKey key, FutureCallback<char[]> callback) {
                // With a null pass phrase the request is left unanswered, so decryption must
                // finish without one or the poll below ends with null.
                if (passphrase != null) callback.completed(passphrase);
            }
        });
        // Polls up to 200 times, sleeping 50 ms and idling the main looper each time (about 10
        // seconds); returns null if onFinish never ran.
        for (int i = 0; i < 200 && got.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.get();
    }

    /** An RSA key pair for the user id, made as another OpenPGP program makes one: {armored public key, armored secret key}. */
    public static String[] armoredKeyPair(String userId, char[] passphrase) throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", bc);
        kpg.initialize(1024);
        // RSA_GENERAL marks the key for both signing and encryption, so one key serves both tests.
        PGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, kpg.generateKeyPair(), new Date());
        // The SHA-1 calculator is used for the secret key's checksum and for deriving the key from
        // the pass phrase.
        PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().setProvider(bc).build().get(HashAlgorithmTags.SHA1);
        // Self-certifies the user id with a SHA-256 signature and no extra subpackets, and
        // encrypts the secret key with AES-256 under the pass phrase.
        PGPKeyRingGenerator gen = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, userId, sha1, null, null,
                new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256).setProvider(bc),
                new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).setProvider(bc).build(passphrase));
        return new String[]{armor(gen.generatePublicKeyRing().getEncoded()), armor(gen.generateSecretKeyRing().getEncoded())};
    }

    private static String armor(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the armored stream writes the armor's end line, so the string is read only after
        // the try block.
        try (ArmoredOutputStream armored = new ArmoredOutputStream(out)) {
            armored.write(data);
        }
        // Armored output is ASCII, so the platform charset decodes it.
        return out.toString();
    }
}
