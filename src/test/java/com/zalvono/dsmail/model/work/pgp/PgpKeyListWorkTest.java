package com.zalvono.dsmail.model.work.pgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvono.dsmail.App;
import com.zalvono.dsmail.StartApp;
import com.zalvono.dsmail.model.pgp.PgpKeyManager;
import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork;
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment;
import com.zalvono.dsmail.net.request.ApiPgpKey;
import com.zalvono.stub.mailserver.MailServer;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.work.AbstractWork;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Map;

/** The PGP key list: keys put on and taken off the server are what the app's key store then holds. */
@RunWith(StartApp.Runner.class)
public class PgpKeyListWorkTest {
    private MailServer server;
    private MailWorkEnvironment env;

    @Before
    public void setUp() throws Exception {
        server = MailServer.start(0, Map.of("alice", "secret"));
        env = StartApp.connect(server);
        App.getInstance().setAsLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void ok(AbstractWork<?> work) {
        work.doWork();
        assertTrue(String.valueOf(work.getException()), work.isSuccess());
    }

    /** A PGPKey call that the web client makes (the app itself only lists), sent through the app's request layer. */
    private void keyCall(String method, String param, Object value) {
        // An anonymous BaseMailClientApiRequestWork whose ApiPgpKey request gets a Method that
        // returns the given name from toString, which is how this request carries "upload" or
        // "delete"; the one parameter is put exactly as given.
        ok(new BaseMailClientApiRequestWork<Void, BasicResponseVo>(env) {
            @Override
            protected ApiRequestCall<BasicResponseVo> onPrepareRequestCall() {
                ApiPgpKey request = new ApiPgpKey();
                request.setApiMethod(new AbstractApiRequest.Method() {
                    @Override public String toString() { return method; }
                });
                request.putParam(param, value);
                return request.generateCall(BasicResponseVo.class);
            }
        });
    }

    private static int carolsKeys() {
        // A new manager loads from the database on each call, so the count reflects what the list
        // work saved, not an earlier manager's memory.
        PgpKeyManager store = new PgpKeyManager(RuntimeEnvironment.getApplication());
        store.loadPgpKeys(); // as saved in the database
        // Counts the keys found for carol's address, the address placed in the key's user id
        // below.
        return store.getPublicKeyForEncryption("carol@example.org").size();
    }

    @Test
    public void aKeyUploadedToTheServerIsListedIntoTheStoreUntilItIsDeleted() throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", bc);
        // A 1024-bit key is enough here, because only the listing of the key is tested, not its
        // strength.
        rsa.initialize(1024);
        JcaPGPKeyPair pair = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, rsa.generateKeyPair(), new Date());
        // The same SHA-1 digest calculator is passed to both the ring generator and the secret key
        // encryptor.
        PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().setProvider(bc).build().get(HashAlgorithmTags.SHA1);
        // The user id carries carol's address, which is what carolsKeys looks up.
        PGPKeyRingGenerator ring = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, pair, "Carol <carol@example.org>", sha1, null, null,
                new JcaPGPContentSignerBuilder(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA256).setProvider(bc),
                new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).setProvider(bc).build("pw".toCharArray()));
        ByteArrayOutputStream armored = new ByteArrayOutputStream();
        // try-with-resources closes the armored stream, which writes the armor footer, before
        // armored.toString reads the text.
        try (ArmoredOutputStream out = new ArmoredOutputStream(armored)) {
            out.write(ring.generatePublicKeyRing().getEncoded());
        }

        // Uploaded as armored text under the parameter name "text".
        keyCall("upload", "text", armored.toString());
        ok(new PgpKeyListWork(env));
        assertEquals(1, carolsKeys());
        // Deleted by the key's fingerprint in hex, wrapped in a one-element list under "key_id".
        keyCall("delete", "key_id", java.util.List.of(Hex.toHexString(pair.getPublicKey().getFingerprint())));
        ok(new PgpKeyListWork(env));
        // A count of 0 shows that listing again also removes keys no longer on the server.
        assertEquals(0, carolsKeys());
    }
}
