/*
 * Coordinates PGP decryption/verification and signing/encryption of message text, handing choices
 * back to the caller through callbacks. Decryption reads the key IDs the message was encrypted to
 * and finds a matching secret key. It takes a cached pass phrase or asks for one, then runs the
 * work in an AsyncTask whose result goes to onFinish. Signing/encryption gathers recipient public
 * keys, may ask the caller to confirm missing recipients, and picks a signing key, asking the
 * caller when several exist. It gets that key's pass phrase the same way, then runs the processor
 * on a temporary cache file. Pass phrases that unlock a key are recorded, so later calls skip the
 * prompt.
 */
package com.zalvono.dsmail.model.pgp;

import android.content.Context;
import android.os.AsyncTask;

import com.zalvono.dsmail.injection.qualifier.ApplicationContext;
import com.zalvono.dsmail.model.pgp.data.MyPgpSecretKey;
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyRequest;
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyResponse;
import com.zalvono.dsmail.model.pgp.data.PgpProcessorConfig;
import com.zalvono.dsmail.model.pgp.data.PgpSignEncryptRequest;
import com.zalvono.dsmail.model.pgp.data.PgpSignEncryptResponse;
import com.zalvono.sylib.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.apache.http.concurrent.FutureCallback;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.openintents.openpgp.OpenPgpSignatureResult;

public class PgpManager {

    /**
     * Steps of the sign/encrypt flow that need the caller; each FutureCallback's completed resumes
     * the flow, while the shown failed and cancelled handlers do nothing, so the flow stops
     * without onFinish.
     */
    public interface SingEncryptCallback {
        void onFinish(PgpSignEncryptResponse resp);
        void onConfirmMissingKey(Collection<String> missingId, FutureCallback callback);
        void onSelectSignKey(Collection<PGPSecretKey> secretKeys, FutureCallback<PGPSecretKey> callback);
        void onRequestPassPhrase(String alias, PGPSecretKey secretKey, FutureCallback<char[]> callback);
    }

    /**
     * Decrypt/verify callbacks; onRequestPassPhrase receives the master key and its getUserInfo
     * label, while the pass phrase it returns is tested against the matching sub key.
     */
    public interface DecryptVerifyCallback {
        void onFinish(PgpDecryptVerifyResponse resp);
        void onRequestPassPhrase(String alias, PGPSecretKey secretKey, FutureCallback<char[]> callback);
    }

    @Inject
    PgpHistoryAccessManager mPgpHistoryAccessManager;

    @Inject
    PgpKeyManager mPgpKeyManager;

    @ApplicationContext
    @Inject
    Context mContext;

    @Inject
    PgpProcessor mPgpProcessor;

    /**
     * Supplies the security provider used when extracting a private key to test a pass phrase.
     */
    @Inject
    PgpProcessorConfig mPgpProcessorConfig;

    /**
     * The decrypt task currently running, if any; a new decryption cancels and replaces it, and
     * release() cancels and clears it.
     */
    private DecryptAndVerifyTask mDecryptAndVerifyTask = null;

    @Inject
    public PgpManager() {

    }

    /**
     * A null callback makes this a no-op, and a request with neither decrypt nor verify set gets
     * no onFinish call. Verification runs synchronously on the calling thread, and an IOException
     * falls back to the no-signature response.
     */
    public void decryptVerifyMessage(PgpDecryptVerifyRequest req, DecryptVerifyCallback callback) {
        if (callback == null) {
            return;
        }

        if (req.isWithDecrypt()) {
            decryptVerify(req, callback);

        } else if (req.isWithVerify()) {
            new OpenPgpSignatureResult().setResult(0);
            PgpDecryptVerifyResponse resp = PgpDecryptVerifyResponse.generateForVerifyNoSignature();
            try {
                resp = verifyMessage(req);
            } catch (IOException e) {
                e.printStackTrace();
            }
            callback.onFinish(resp);
        }
    }

    /**
     * Reads the message's encryption key IDs, finds master keys that hold a sub key with one of
     * those IDs, and tries the first one. A read failure yields the decryption-error response, and
     * no matching key yields the without-key response.
     */
    private void decryptVerify(PgpDecryptVerifyRequest req, DecryptVerifyCallback callback) {
        final String text = req.getText();

        final Collection<Long> messageKeyIds;
        try {
            messageKeyIds = getKeyIdsFromMessage(text);
        } catch (PGPException e) {
            e.printStackTrace();
            final PgpDecryptVerifyResponse resp = PgpDecryptVerifyResponse.generateForDecryptionError();
            callback.onFinish(resp);
            return;
        }

        final Collection<MyPgpSecretKey> result =  getSecretKeyWithSubKeyId(messageKeyIds);

        if (result.isEmpty()) {
            final PgpDecryptVerifyResponse resp = PgpDecryptVerifyResponse.generateForDecryptionWithoutKey();
            callback.onFinish(resp);

        } else {
            final ArrayList<MyPgpSecretKey> myPgpSecretKeys = new ArrayList<>(result);
            // With several matching master keys, only the first in the collection's iteration
            // order is tried.
            final MyPgpSecretKey myPgpSecretKey = myPgpSecretKeys.get(0);
            final Collection<PGPSecretKey> subSecretKeys = myPgpSecretKey.retrieveSubSecretKey(messageKeyIds);

            final PGPSecretKey masterSecretKey = myPgpSecretKey.getPgpSecretKey();
            // The sub key is the one used to decrypt; the master key is what the user is shown in
            // the pass-phrase prompt.
            final PGPSecretKey key = subSecretKeys.iterator().next();
            final long keyID = key.getKeyID();

            // A cached pass phrase is passed on without being tested against the key here.
            if (mPgpHistoryAccessManager.isWithPassPhrase(keyID)) {
                req.setDecryptionInfo(key, mPgpHistoryAccessManager.getPassPhrase(keyID));
                decryptVerify_AfterPassPhrase(req, callback);

            } else {
                callback.onRequestPassPhrase(getUserInfo(masterSecretKey), masterSecretKey, new FutureCallback<char[]>() {
                    @Override
                    public void completed(char[] passPhrase) {
                        PGPPrivateKey privateKey = null;
                        // A null pass phrase skips extraction, leaves privateKey null and so ends
                        // in the invalid-pass-phrase response.
                        if (passPhrase != null) {
                            try {
                                // Extraction only tests the pass phrase: a wrong one throws
                                // PGPException before the record call, so only working pass
                                // phrases are cached.
                                privateKey = key.extractPrivateKey(
                                        passPhrase,
                                        mPgpProcessorConfig.provider());

                                mPgpHistoryAccessManager.recordPassPhrase(key.getKeyID(), passPhrase);

                            } catch (PGPException e) {
                                e.printStackTrace();
                            }
                        }
                        if (privateKey != null) {
                            req.setDecryptionInfo(key, passPhrase);
                            decryptVerify_AfterPassPhrase(req, callback);

                        } else {
                            final PgpDecryptVerifyResponse pgpDecryptVerifyResponse = PgpDecryptVerifyResponse.generateForDecryptionWithInvalidKeyPhrase();
                            callback.onFinish(pgpDecryptVerifyResponse);
                        }
                    }

                    @Override
                    public void failed(Exception e) {}

                    @Override
                    public void cancelled() {}
                });
            }
        }
    }

    /**
     * Runs the decryption off the UI thread; cancelling the previous task first means an earlier
     * request's onPostExecute, and so its onFinish, is skipped.
     */
    private void decryptVerify_AfterPassPhrase(PgpDecryptVerifyRequest req, DecryptVerifyCallback callback) {
        if (mDecryptAndVerifyTask != null) {
            mDecryptAndVerifyTask.cancel(true);
        }
        mDecryptAndVerifyTask = new DecryptAndVerifyTask(callback, mPgpProcessor, mPgpKeyManager);
        mDecryptAndVerifyTask.execute(req);
    }

    private PgpDecryptVerifyResponse verifyMessage(PgpDecryptVerifyRequest req) throws IOException {
        return mPgpProcessor.verify(req, mPgpKeyManager.getPGPPublicKeyRetriever());
    }

    /**
     * Label for the pass-phrase prompt: the first user ID plus the key ID as 16 zero-padded hex
     * digits, e.g. user ID "u" and key ID 255 give "u [00000000000000ff]", and with no user ID
     * just "[00000000000000ff]".
     */
    private String getUserInfo(PGPSecretKey secretKey) {
        final Iterator<String> iterator = secretKey.getUserIDs();
        return iterator != null && iterator.hasNext() ?
                String.format("%s [%016x]", iterator.next(), secretKey.getKeyID()) :
                String.format("[%016x]", secretKey.getKeyID());
    }

    /**
     * An IOException while parsing is rethrown as PGPException, so decryptVerify handles every
     * read failure through one catch. The text is turned into bytes with the platform default
     * charset.
     */
    private Collection<Long> getKeyIdsFromMessage(String text) throws PGPException {
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes());
        IOException readError = null;
        try {
            return mPgpProcessor.getKeyIdsForEncryption(inputStream);

        } catch (IOException e) {
            e.printStackTrace();
            readError = e;

        } finally {
            IOUtils.closeSilently(inputStream);
        }
        if (readError != null) {
            throw new PGPException("Unable to read key IDs from message", readError);
        }
        return Collections.emptyList();
    }

    private Collection<MyPgpSecretKey> getSecretKeyWithSubKeyId(Collection<Long> messageKeyIds) {
        return mPgpKeyManager.getMasterSecretKeyContainsSubKeyIds(messageKeyIds);
    }

    /**
     * Recipients with no usable public key are collected; if none has a key the flow ends with the
     * empty-key response. E.g. recipients a and b where only a has keys: a's keys are set on the
     * request, b goes to onConfirmMissingKey, and the flow continues only if the caller completes
     * that callback.
     */
    public void signAndEncryptMessage(final PgpSignEncryptRequest req, final SingEncryptCallback callback) {
        final Collection<String> missingIds = new ArrayList<>();

        if (req.isEnableEncryption()) {
            final Collection<PGPPublicKey> targetKeys = new ArrayList<>();
            for (String id : req.getRecipients()) {
                final Collection<PGPPublicKey> result = mPgpKeyManager.getPublicKeyForEncryption(id);
                if (result.isEmpty()) {
                    missingIds.add(id);
                } else {
                    targetKeys.addAll(result);
                }
            }

            if (targetKeys.isEmpty()) {
                final PgpSignEncryptResponse pgpSignEncryptResponse = PgpSignEncryptResponse.generateForEncryptionEmptyKey();
                callback.onFinish(pgpSignEncryptResponse);
                return;

            } else {
                req.setKeysForEncryption(targetKeys);
            }
        }

        // Also reached when encryption is off, since missingIds then stays empty.
        if (missingIds.isEmpty()) {
            signEncrypt_TrySignature(req, callback);
        } else {
            callback.onConfirmMissingKey(missingIds, new FutureCallback() {
                @Override
                public void completed(Object result) {
                    signEncrypt_TrySignature(req, callback);
                }

                @Override
                public void failed(Exception e) {}

                @Override
                public void cancelled() {}
            });
        }
    }

    /**
     * With signing on, a key and its pass phrase are resolved first; otherwise the flow goes
     * straight to the final step.
     */
    private void signEncrypt_TrySignature(PgpSignEncryptRequest req, SingEncryptCallback callback) {
        if (req.isEnableSign()) {
            signEncrypt_MakeSureEncryptionKey(req, callback);
        } else {
            signEncrypt_TryFinal(req, callback);
        }
    }

    /**
     * Picks the signing key for the sender: none ends with the signing-no-key response, exactly
     * one is used directly, and several are passed to onSelectSignKey for the caller to choose.
     */
    private void signEncrypt_MakeSureEncryptionKey(final PgpSignEncryptRequest req, final SingEncryptCallback callback) {
        final String sender = req.getSeder();
        final Collection<PGPSecretKey> result = mPgpKeyManager.getSecretKeyForSign(sender);
        if (result.isEmpty()) {
            final PgpSignEncryptResponse pgpSignEncryptResponse = PgpSignEncryptResponse.generateForSigningNoKey();
            callback.onFinish(pgpSignEncryptResponse);

        } else if (result.size() == 1) {
            final PGPSecretKey secretKey = result.iterator().next();
            req.setKeyForSigning(secretKey);
            signEncrypt_CheckSignKeyPassPhrase(req, callback);

        } else { // result.size() > 1
            callback.onSelectSignKey(result, new FutureCallback<PGPSecretKey>() {
                @Override
                public void completed(PGPSecretKey secretKey) {
                    req.setKeyForSigning(secretKey);
                    signEncrypt_CheckSignKeyPassPhrase(req, callback);
                }

                @Override
                public void failed(Exception e) {}

                @Override
                public void cancelled() {}
            });
        }
    }

    /**
     * Uses a cached pass phrase as is; otherwise asks the caller, tests the answer by extracting
     * the private key, records it if extraction succeeds, and otherwise ends with the
     * invalid-pass-phrase response.
     */
    private void signEncrypt_CheckSignKeyPassPhrase(final PgpSignEncryptRequest req, final SingEncryptCallback callback) {
        final PGPSecretKey signKey = req.getKeyForSigning();
        final long keyId = signKey.getKeyID();

        if (mPgpHistoryAccessManager.isWithPassPhrase(keyId)) {
            req.setPassPhraseForSign(mPgpHistoryAccessManager.getPassPhrase(keyId));
            signEncrypt_TryFinal(req, callback);

        } else {
            callback.onRequestPassPhrase(getUserInfo(signKey), signKey, new FutureCallback<char[]>() {
                @Override
                public void completed(char[] passPhrase) {
                    PGPPrivateKey privateKey = null;
                    try {
                        privateKey = signKey.extractPrivateKey(
                                passPhrase,
                                mPgpProcessorConfig.provider());

                        mPgpHistoryAccessManager.recordPassPhrase(keyId, passPhrase);

                    } catch (PGPException e) {
                        e.printStackTrace();
                    }
                    if (privateKey != null) {
                        req.setPassPhraseForSign(passPhrase);
                        signEncrypt_TryFinal(req, callback);

                    } else {
                        final PgpSignEncryptResponse resp = PgpSignEncryptResponse.generateForInvalidPassPhrase();
                        callback.onFinish(resp);
                    }
                }

                @Override
                public void failed(Exception e) {}

                @Override
                public void cancelled() {}
            });
        }
    }

    /**
     * With neither signing nor encryption enabled, the text is returned unchanged as a success;
     * otherwise signEncrypt runs on whatever thread reached this step before onFinish is called.
     */
    private void signEncrypt_TryFinal(PgpSignEncryptRequest req, SingEncryptCallback callback) {
        final PgpSignEncryptResponse resp;
        if (!req.isEnableEncryption() && !req.isEnableSign()) {
            resp = PgpSignEncryptResponse.generateForSuccess(req.getText());

        } else {
            resp = signEncrypt(req);
        }
        callback.onFinish(resp);
    }

    /**
     * Writes the text to a temporary file in the app cache directory, passes its path in the
     * request, and collects the processor's output in memory. A missing algorithm or provider maps
     * to the non-support response; a failed write and other processing errors map to the unknown
     * response.
     */
    private PgpSignEncryptResponse signEncrypt(PgpSignEncryptRequest req) {
        PgpSignEncryptResponse resp = null;
        FileOutputStream fileOutputStream = null;
        ByteArrayOutputStream outputStream = null;
        File file = null;
        try {
            String text = req.getText();
            // Only sign-without-encrypt is rewritten; e.g. "a \t\nb" becomes "a\nb", while
            // trailing spaces on a last line with no newline after it are kept.
            if (req.isEnableSign() && !req.isEnableEncryption()) {
                // Strip whitespace at line ends for clear-signed text.
                text = text.replaceAll("[ \t]+\\n", "\n");
            }
            file = File.createTempFile("tmp.", ".tmp", mContext.getCacheDir());
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write deletes the partial file and nulls the reference, so processing is
            // skipped and the unknown response is returned.
            if (file != null) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                file = null;
            }
        } finally {
            IOUtils.closeSilently(fileOutputStream);
        }

        // Default result, kept when the file could not be written.
        resp = PgpSignEncryptResponse.generateForUnknown();
        if (file != null) {
            req.setFilePath(file.getPath());

            try {
                outputStream = new ByteArrayOutputStream();

                mPgpProcessor.signEncrypt(req, outputStream);
                resp = PgpSignEncryptResponse.generateForSuccess(outputStream.toString());

            } catch (NoSuchAlgorithmException|NoSuchProviderException e) {
                resp = PgpSignEncryptResponse.generateForNonSupport();

            } catch (IOException|SignatureException|PGPException e) {
                resp = PgpSignEncryptResponse.generateForUnknown();

            } finally {
                IOUtils.closeSilently(outputStream);
            }
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        return resp;
    }

    /**
     * Cancels any pending decryption so its onPostExecute, and with it the held callback, is not
     * run afterwards.
     */
    public void release() {
        if (mDecryptAndVerifyTask != null) {
            mDecryptAndVerifyTask.cancel(true);
            mDecryptAndVerifyTask = null;
        }
    }

    /**
     * Static, so it holds no reference to the manager; it keeps only the callback and the two
     * collaborators it needs.
     */
    private static class DecryptAndVerifyTask extends AsyncTask<PgpDecryptVerifyRequest, Integer, PgpDecryptVerifyResponse> {

        private DecryptVerifyCallback mCallback;
        private PgpProcessor mPgpProcessor;
        private PgpKeyManager mPgpKeyManager;

        private DecryptAndVerifyTask(DecryptVerifyCallback callback, PgpProcessor pgpProcessor, PgpKeyManager pgpKeyManager) {
            mCallback = callback;
            mPgpProcessor = pgpProcessor;
            mPgpKeyManager = pgpKeyManager;
        }

        @Override
        protected PgpDecryptVerifyResponse doInBackground(PgpDecryptVerifyRequest[] reqs) {
            final PgpDecryptVerifyRequest req = reqs[0];
            // Starts as the decryption-error response, so an exception from decryptVerify leaves
            // that as the result. On success, text after the PGP block is kept: an original
            // "<block>\nthanks" yields the decrypted text followed by "\nthanks".
            PgpDecryptVerifyResponse resp = PgpDecryptVerifyResponse.generateForDecryptionError();
            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                resp = mPgpProcessor.decryptVerify(req, outputStream, mPgpKeyManager.getPGPPublicKeyRetriever());

                final String decryptedText = outputStream.toString();
                final String originText = req.getText();
                final Matcher matcher = PgpDecryptVerifyRequest.PGP_MESSAGE.matcher(originText);

                // Append whatever follows the PGP message block in the original text.
                resp.setDecryptedText(
                        decryptedText + (matcher.find() ? originText.substring(matcher.end()) : ""));

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                IOUtils.closeSilently(outputStream);
            }
            return resp;
        }

        @Override
        protected void onPostExecute(PgpDecryptVerifyResponse result) {
            super.onPostExecute(result);
            // Runs on the main thread, and AsyncTask skips it when the task was cancelled.
            mCallback.onFinish(result);
        }
    }

}
