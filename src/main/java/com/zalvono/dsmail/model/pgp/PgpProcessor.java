/*
 * Performs OpenPGP work with Bouncy Castle: clear-text signing, or signing plus encryption, of a
 * file into armored output; listing the recipient key IDs of an encrypted message; decrypting with
 * optional one-pass signature checking; and verifying clear-text signed text. The injected config
 * is the only instance state, and it supplies the provider, hash, cipher and compression choices.
 * signEncrypt picks the signing or encrypting path. verify reads the clear text line by line from
 * an armored stream, then parses the signature packets that follow on the same stream and hands
 * both to a signature checker.
 */
package com.zalvono.dsmail.model.pgp;

import android.util.Pair;

import com.zalvono.dsmail.model.pgp.data.ClearTextSignatureChecker;
import com.zalvono.dsmail.model.pgp.data.IfPGPPublicKeyRetriever;
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyRequest;
import com.zalvono.dsmail.model.pgp.data.PgpDecryptVerifyResponse;
import com.zalvono.dsmail.model.pgp.data.PgpProcessorConfig;
import com.zalvono.dsmail.model.pgp.data.PgpSignEncryptRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.inject.Inject;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpProcessor {
    /**
     * Supplies the security provider and algorithm IDs for key unlocking, signing, encryption and
     * decryption.
     */
    private PgpProcessorConfig mPgpProcessorConfig;

    @Inject
    public PgpProcessor(PgpProcessorConfig pgpProcessorConfig){
        this.mPgpProcessorConfig = pgpProcessorConfig;
    }

    /**
     * The input may be armored or binary, because getDecoderStream detects armor. Rings and keys
     * are scanned in order and the first key flagged as an encryption key wins. When no such key
     * exists, including for an empty collection, IllegalArgumentException is thrown.
     */
    public static PGPPublicKey readPublicKey(InputStream input) throws IOException,
            PGPException {

        InputStream in = PGPUtil.getDecoderStream(input);

        PGPPublicKeyRingCollection pgpPub = new PGPPublicKeyRingCollection(in);

        PGPPublicKey key = null;

        Iterator rIt = pgpPub.getKeyRings();

        // Testing key == null in both loop conditions stops the outer and inner scans at the first
        // match.
        while (key == null && rIt.hasNext()) {
            PGPPublicKeyRing kRing = (PGPPublicKeyRing)rIt.next();
            Iterator kIt = kRing.getPublicKeys();
            while (key == null && kIt.hasNext()) {
                PGPPublicKey k = (PGPPublicKey)kIt.next();

                if (k.isEncryptionKey()) {
                    key = k;
                }
            }
        }

        if (key == null) {
            throw new IllegalArgumentException("Can't find encryption key in key ring.");
        }

        return key;
    }

    /**
     * Returns the ring that contains the given key ID, taken straight from the collection lookup
     * with no check for a missing ring.
     */
    public static PGPSecretKeyRing readSecretKeyRing(InputStream input, long keyIdForDecryption)
            throws IOException, PGPException {

        InputStream in = PGPUtil.getDecoderStream(input);

        PGPSecretKeyRingCollection keyRingCollection = new PGPSecretKeyRingCollection(in);

        PGPSecretKeyRing keyRing = keyRingCollection.getSecretKeyRing(keyIdForDecryption);

        return keyRing;
    }

    /**
     * Unlocks the secret key with the passphrase through the configured provider. A wrong
     * passphrase surfaces as a PGPException from Bouncy Castle.
     */
    private PGPPrivateKey extractPrivateKey(PGPSecretKey pgpSecretKey, char[] passPhrase)
            throws PGPException, NoSuchProviderException {
        return pgpSecretKey.extractPrivateKey(passPhrase, mPgpProcessorConfig.provider());
    }

    /**
     * Copies the file into out in chunks of bufSize and then closes both streams, so out cannot be
     * written to afterwards. For an empty file bufSize is 0, read returns 0 and the loop ends at
     * once.
     */
    private static void pipeFileContents(File file, OutputStream out, int bufSize)
            throws IOException {
        FileInputStream       in  = new FileInputStream(file);
        byte[]                buf = new byte[bufSize];
        int                   len;

        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }

    /**
     * Encryption takes precedence: with encryption enabled the file is encrypted, and signed only
     * if signing is also enabled. Signing alone gives a clear-text signature. With neither flag
     * set, nothing is written.
     */
    void signEncrypt(PgpSignEncryptRequest pgpSignEncryptRequest, OutputStream outputStream)
            throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
            PGPException, SignatureException {

        if (pgpSignEncryptRequest.isEnableEncryption()) {
            signEncryptFile(pgpSignEncryptRequest, outputStream);
        } else if (pgpSignEncryptRequest.isEnableSign()) {
            signFile(pgpSignEncryptRequest, outputStream);
        }
    }

    /**
     * Writes an armored clear-text signed message to outputStream: the file text inside the
     * clear-text frame, then the armored signature block.
     */
    private void signFile(PgpSignEncryptRequest pgpSignEncryptRequest, OutputStream outputStream)
            throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
            PGPException, SignatureException {

        String        fileName             = pgpSignEncryptRequest.getFilePath();
        char[]        pgpPass              = pgpSignEncryptRequest.getPassPhraseForSign();
        PGPSecretKey  pgpSecKeyForSign     = pgpSignEncryptRequest.getKeyForSigning();

        PGPPrivateKey pgpPrivKey = extractPrivateKey(pgpSecKeyForSign, pgpPass);

        PGPSignatureGenerator sGen = new PGPSignatureGenerator(
                pgpSecKeyForSign.getPublicKey().getAlgorithm(),
                mPgpProcessorConfig.hashAlgorithm(),
                mPgpProcessorConfig.provider());

        // The canonical-text signature type is the one clear-text signatures use.
        sGen.initSign(PGPSignature.CANONICAL_TEXT_DOCUMENT, pgpPrivKey);

        // Only the first user ID of the signing key is embedded as the signer subpacket. A key
        // with no user IDs gets no hashed subpackets.
        Iterator it = pgpSecKeyForSign.getPublicKey().getUserIDs();
        if (it.hasNext()) {
            PGPSignatureSubpacketGenerator  spGen = new PGPSignatureSubpacketGenerator();

            spGen.setSignerUserID(false, (String)it.next());
            sGen.setHashedSubpackets(spGen.generate());
        }

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        File                  file = new File(fileName);

        // The chunk size equals the file length, so the file is copied in as few reads as
        // possible.
        pipeFileContents(file, bOut, (int) file.length());

        // lineSep holds the whole file content, which is both hashed and written out.
        byte[] lineSep = bOut.toByteArray();

        ArmoredOutputStream aOut = new ArmoredOutputStream(outputStream);

        // Starts the clear-text section. Its header names the configured hash algorithm so
        // verifiers know which digest to use.
        aOut.beginClearText(mPgpProcessorConfig.hashAlgorithm());

        // Clear-text signatures leave out the spaces and tabs at line ends; the text is written as is.
        sGen.update(new String(lineSep, StandardCharsets.ISO_8859_1).replaceAll("[ \\t]+(?=[\\r\\n]|\\z)", "").getBytes(StandardCharsets.ISO_8859_1));

        // Only the hash sees the stripped text; the body gets the raw bytes. For example, file
        // bytes "ab \ncd\t" are hashed as "ab\ncd" but written here unchanged, followed by one
        // added newline.
        aOut.write(lineSep);
        aOut.write('\n');

        // Switches the armor stream out of clear-text mode, so the signature packet written next
        // is armor-encoded.
        aOut.endClearText();

        BCPGOutputStream bcpgOut = new BCPGOutputStream(aOut);

        // The signature is encoded through a packet stream layered on the same armor stream, so it
        // becomes the signature block after the text.
        sGen.generate().encode(bcpgOut);

        aOut.flush();
        // Closing the armor stream writes the armor footer.
        aOut.close();
    }

    /**
     * Nests packets from the outside in: armor, public-key encrypted data, optional compression,
     * an optional one-pass signature header, literal data, then the trailing signature. The
     * streams are closed from the innermost layer outward, so each inner packet is complete before
     * its container is finished.
     */
    private void signEncryptFile(PgpSignEncryptRequest pgpSignEncryptRequest, OutputStream os)
            throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
            PGPException, SignatureException {

        // This flag follows the request's sign flag and controls only whether signature packets
        // are produced. The encrypted packet's integrity protection is set separately when the
        // generator is built.
        boolean               withIntegrityCheck   = pgpSignEncryptRequest.isEnableSign();
        boolean               withCompression      = pgpSignEncryptRequest.enableCompress();

        String                fileName             = pgpSignEncryptRequest.getFilePath();
        PGPSecretKey          pgpSecKeyForSign     = pgpSignEncryptRequest.getKeyForSigning();
        Collection<PGPPublicKey> pgpPubKeysForEncrypt = pgpSignEncryptRequest.getKeysForEncryption();
        char[]                pgpPass              = pgpSignEncryptRequest.getPassPhraseForSign();

        OutputStream out = new ArmoredOutputStream(new BufferedOutputStream(os));

        PGPSignatureGenerator signatureGenerator = null;

        if (withIntegrityCheck) {
            PGPPrivateKey pgpPrivKey = extractPrivateKey(pgpSecKeyForSign, pgpPass);

            signatureGenerator = new PGPSignatureGenerator(
                    pgpSecKeyForSign.getPublicKey().getAlgorithm(),
                    mPgpProcessorConfig.hashAlgorithm(),
                    mPgpProcessorConfig.provider());

            // With the binary document type, the hash covers the file bytes exactly as read, with
            // no line-ending changes.
            signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, pgpPrivKey);

            PGPSignatureSubpacketGenerator signatureSubpacketGenerator = new PGPSignatureSubpacketGenerator();

            Iterator it = pgpSecKeyForSign.getPublicKey().getUserIDs();

            if (it.hasNext()) {
                signatureSubpacketGenerator.setSignerUserID(false, (String)it.next());
                signatureGenerator.setHashedSubpackets(signatureSubpacketGenerator.generate());
            }
        }

        // The true argument asks for an integrity-protected encrypted packet. A fresh SecureRandom
        // supplies the randomness for the session key.
        PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(
                mPgpProcessorConfig.cipherAlgorithm(),
                true,
                new SecureRandom(),
                mPgpProcessorConfig.provider());

        // Each recipient key gets its own session-key packet, so any one of the recipients can
        // decrypt.
        for (PGPPublicKey recipient : pgpPubKeysForEncrypt) {
            encryptedDataGenerator.addMethod(recipient);
        }

        // Passing a buffer makes the generator write partial-length packets of up to 1 << 16 =
        // 65536 bytes, so the total length is not needed up front.
        byte[] buffer     = new byte[1 << 16];
        OutputStream encOut = encryptedDataGenerator.open(out, buffer);

        PGPCompressedDataGenerator compressedDataGenerator = null;
        BCPGOutputStream bcpgOut;
        // When compression is on, the signature and literal packets go through the compressor
        // before encryption.
        if (withCompression) {
            compressedDataGenerator = new PGPCompressedDataGenerator(mPgpProcessorConfig.compressAlgorithm());
            bcpgOut = new BCPGOutputStream(compressedDataGenerator.open(encOut));
        } else {
            bcpgOut = new BCPGOutputStream(encOut);
        }

        if (withIntegrityCheck) {
            // The one-pass header has to precede the literal data so that readers can hash while
            // they stream. The false argument marks it as not nested.
            PGPOnePassSignature onePassSignature = signatureGenerator.generateOnePassVersion(false);
            onePassSignature.encode(bcpgOut);
        }

        PGPLiteralDataGenerator literalGenerator = new PGPLiteralDataGenerator();

        // The literal packet records the full path string as its file name and the current time as
        // its date.
        FileInputStream inputStream = new FileInputStream(fileName);
        Date date = new Date();

        // The buffer again selects partial-length packets of up to 65536 bytes for the literal
        // data.
        OutputStream literalOut = literalGenerator.open(
                bcpgOut,
                PGPLiteralData.UTF8,
                fileName,
                date,
                new byte[1 << 16]);

        byte[]  localBuf = new byte[1 << 16];
        int     n;

        InputStream in = new BufferedInputStream(inputStream);

        // Each chunk goes to the literal packet and to the signature hash in the same order, so
        // the signature covers exactly the file bytes.
        while ((n = in.read(localBuf)) > 0) {
            literalOut.write(localBuf, 0, n);

            if (withIntegrityCheck) {
                signatureGenerator.update(localBuf, 0, n);
            }
        }

        in.close();

        // Closing the literal generator ends the literal packet; the signature packet has to come
        // after it.
        literalGenerator.close();

        // The trailing signature pairs with the one-pass header written before the literal data.
        if (withIntegrityCheck) {
            PGPSignature pgpSignature = signatureGenerator.generate();
            pgpSignature.encode(bcpgOut);
        }

        // The compressor has to be closed before the encrypted stream, so the compressed packet is
        // complete inside the encrypted data.
        if (compressedDataGenerator != null) {
            compressedDataGenerator.close();
        }

        encOut.close();
        out.close();

        // The caller's stream is closed as well, once every layer is finished.
        if (os != null) {
            os.close();
        }
    }

    /**
     * Returns the key ID from each public-key session packet, in packet order, without decrypting
     * anything. An empty stream throws PGPException. When the first object is not an encrypted
     * data list, for example a marker packet, the next object is used instead.
     */
    Collection<Long> getKeyIdsForEncryption(InputStream input)
            throws IOException, PGPException {

        InputStream in = MyPGPUtil.getDecoderStream(input);

        PGPObjectFactory pgpF = new PGPObjectFactory(in);
        PGPEncryptedDataList enc;

        Object o = pgpF.nextObject();
        if (o == null) {
            throw new PGPException("pgpF.nextObject() is null in getKeyIdsForEncryption.");
        }

        if (o instanceof  PGPEncryptedDataList) {
            enc = (PGPEncryptedDataList) o;
        } else {
            enc = (PGPEncryptedDataList) pgpF.nextObject();
        }

        Iterator it = enc.getEncryptedDataObjects();

        Collection<Long> res = new ArrayList<>();

        while (it.hasNext()) {
            res.add(((PGPPublicKeyEncryptedData)it.next()).getKeyID());
        }
        return res;
    }

    /**
     * Decrypts the message text with the request's secret key and writes the plaintext to
     * outputStream. Two payload shapes are handled: plain literal data, and one-pass signed
     * literal data, for which the signer's key comes from the retriever and the check result is
     * returned. Any other first object gives a decryption-error response.
     */
    PgpDecryptVerifyResponse decryptVerify(PgpDecryptVerifyRequest pgpDecryptVerifyReq, OutputStream outputStream,
                                                  IfPGPPublicKeyRetriever ifPGPPublicKeyRetriever)
            throws Exception {

        InputStream rawInput = new ByteArrayInputStream(pgpDecryptVerifyReq.getText().getBytes());
        PGPSecretKey pgpSecKeyForDecrypt = pgpDecryptVerifyReq.getSecretKeyForDecryption();
        char[] pgpPass = pgpDecryptVerifyReq.getPassPhraseForDecryption();

        InputStream in = MyPGPUtil.getDecoderStream(rawInput);

        PGPObjectFactory pgpF = new PGPObjectFactory(in);
        PGPEncryptedDataList enc = null;

        Object o = pgpF.nextObject();

        //
        // the first object might be a PGP marker packet.
        //
        if (o instanceof PGPEncryptedDataList) {
            enc = (PGPEncryptedDataList) o;
        } else {
            enc = (PGPEncryptedDataList) pgpF.nextObject();
        }

        //
        // find the secret key
        //
        @SuppressWarnings("unchecked")
        Iterator<PGPPublicKeyEncryptedData> it = enc.getEncryptedDataObjects();
        PGPPrivateKey sKey = null;
        PGPPublicKeyEncryptedData pbe = null;

        // Only the request's own key is tried. The first session packet whose key ID matches it is
        // chosen, and after the break pbe still refers to that packet.
        while (it.hasNext()) {
            pbe = it.next();

            if (pbe.getKeyID() == pgpSecKeyForDecrypt.getKeyID()) {
                sKey = extractPrivateKey(pgpSecKeyForDecrypt, pgpPass);
                break;
            }
        }

        // When no packet matches, the passphrase is never tried and the call throws.
        if (sKey == null) {
            throw new IllegalArgumentException("Secret key for message not found.");
        }

        // The private key recovers the session key, and the decrypted packet stream is opened with
        // it.
        InputStream clear = pbe.getDataStream(sKey, mPgpProcessorConfig.provider());

        PGPObjectFactory plainFact = new PGPObjectFactory(clear);

        Object message = plainFact.nextObject();

        // A compressed packet is unwrapped one level, and its first inner object is taken as the
        // message.
        if (message instanceof PGPCompressedData) {
            PGPCompressedData cData = (PGPCompressedData) message;
            plainFact = new PGPObjectFactory(cData.getDataStream());

            message = plainFact.nextObject();
        }

        if (message instanceof PGPLiteralData) {
            PGPLiteralData ld = (PGPLiteralData) message;

            InputStream unc = ld.getInputStream();
            int ch;

            while ((ch = unc.read()) >= 0) {
                outputStream.write(ch);
            }

            // The integrity code can only be checked after the data stream has been fully read,
            // which is why this check comes after the copy loop.
            if (pbe.isIntegrityProtected() && !pbe.verify()) {
                return PgpDecryptVerifyResponse.generateForDecryptionError();
            }

            return PgpDecryptVerifyResponse.generateDecryptionSuccess();

        } else if (message instanceof PGPOnePassSignatureList) {
            PGPOnePassSignatureList onePassSignatureList = (PGPOnePassSignatureList) message;
            // Only the first one-pass signature is checked.
            PGPOnePassSignature ops = onePassSignatureList.get(0);

            for (int i = 0; i < onePassSignatureList.size(); ++i) {
                PGPOnePassSignature tmp = onePassSignatureList.get(i);
            }

            // The signer's public key is looked up by the key ID in the one-pass header.
            PGPPublicKey key = ifPGPPublicKeyRetriever.findPGPPublicKey(ops.getKeyID());

            ops.initVerify(key, mPgpProcessorConfig.provider());

            Object tmpO = plainFact.nextObject();
            if (tmpO instanceof PGPLiteralData) {
                PGPLiteralData plainLit = (PGPLiteralData) tmpO;

                int ch;
                InputStream inLit = plainLit.getInputStream();

                while ((ch = inLit.read()) >= 0) {
                    // Each byte is fed to the signature as it is written, so the hash covers the
                    // literal content.
                    ops.update((byte) ch);
                    outputStream.write(ch);
                }
            }

            outputStream.close();

            // The signature packet follows the literal data, and its first entry pairs with the
            // first one-pass header.
            PGPSignatureList sL = (PGPSignatureList) plainFact.nextObject();
            PGPSignature sig = sL.get(0);
            // A failed signature check still returns a success-with-verify response that carries
            // false, not an error.
            boolean verify = ops.verify(sig);

            if (pbe.isIntegrityProtected() && !pbe.verify()) {
                return PgpDecryptVerifyResponse.generateForDecryptionError();
            }

            return PgpDecryptVerifyResponse.generateDecryptionSuccessWithVerify(verify, key);

        } else {
            //
            // if we have something that isn't a signature, this really is a problem
            //
            return PgpDecryptVerifyResponse.generateForDecryptionError();
        }
    }

    /**
     * Checks a clear-text signed message held as a string. Input that getDecoderStream does not
     * wrap in the armored stream type is reported as having no signature. A PGPException while
     * reading or checking gives an invalid-signature response; otherwise the checker's result is
     * returned.
     */
    PgpDecryptVerifyResponse verify(PgpDecryptVerifyRequest pgpDecryptVerifyRequest,
                                           IfPGPPublicKeyRetriever ifPGPPublicKeyRetriever)
            throws IOException {
        InputStream rawInput = new ByteArrayInputStream(pgpDecryptVerifyRequest.getText().getBytes());
        InputStream in = MyPGPUtil.getDecoderStream(rawInput);

        Provider provider = mPgpProcessorConfig.provider();
        ClearTextSignatureChecker pgpSignatureChecker = new ClearTextSignatureChecker(provider, ifPGPPublicKeyRetriever);
        // The checker is initialised before any signature is passed to it.
        pgpSignatureChecker.init();

        if (!(in instanceof MyArmoredInputStream)) {
            return PgpDecryptVerifyResponse.generateForVerifyNoSignature();
        }

        MyArmoredInputStream aIn = (MyArmoredInputStream)in;

        try {
            SignatureData signatureData = retrieveSignatureDataFromClearText(aIn);
            pgpSignatureChecker.verifySignature(signatureData.getClearText(), signatureData.getSignatureList());
        } catch (PGPException e) {
            e.printStackTrace();
            return PgpDecryptVerifyResponse.generateForInvalidSignature();
        }

        return PgpDecryptVerifyResponse.generateForVerifying(pgpSignatureChecker.getOpenPgpSignatureResult());

    }

    /**
     * Reads the clear text up to the point where the armored stream leaves clear-text mode, then
     * reads the signature packets that follow on the same stream. A first object that is not a
     * signature list gives a null list.
     */
    private SignatureData retrieveSignatureDataFromClearText(MyArmoredInputStream armoredInput)
            throws IOException, PGPException {
        byte[] clearTextBytes = readClearText(armoredInput);

        InputStream signature = armoredInput;
        PGPObjectFactory pgpFact = new PGPObjectFactory(signature);

        PGPSignatureList signatureList;

        Object o = pgpFact.nextObject();
        if (o == null) {
            throw new PGPException("pgpF.nextObject() is null in retrieveSignatureDataFromClearText.");
        }

        if (o instanceof PGPSignatureList) {
            signatureList = (PGPSignatureList)o;
        } else {
            signatureList = null;
        }

        return new SignatureData(clearTextBytes, signatureList);
    }

    /**
     * Rebuilds the signed text line by line, replacing each line's own ending (\r, \n or \r\n)
     * with the platform separator. For input "a\r\nb\n" and a separator of "\n", the result is
     * "a\nb\n". The loop stops when the stream ends or leaves clear-text mode.
     */
    private byte[] readClearText(MyArmoredInputStream armoredInput) throws IOException {
        ByteArrayOutputStream clearTextBuf = new ByteArrayOutputStream();
        ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

        int ch = readInputLine(lineBuffer, armoredInput);
        byte[] lineSeparator = getLineSeparator();

        byte[] line = lineBuffer.toByteArray();
        clearTextBuf.write(line, 0, getLengthWithoutSeparator(line));
        clearTextBuf.write(lineSeparator);

        while (ch != -1 && armoredInput.isClearText()) {
            ch = readInputLine(lineBuffer, ch, armoredInput);
            line = lineBuffer.toByteArray();
            clearTextBuf.write(line, 0, getLengthWithoutSeparator(line));
            clearTextBuf.write(lineSeparator);
        }

        clearTextBuf.close();

        return clearTextBuf.toByteArray();
    }

    /**
     * Reads the JVM's line.separator property, so the rebuilt clear text depends on the platform.
     */
    private static byte[] getLineSeparator() {
        return System.getProperty("line.separator").getBytes();
    }

    /**
     * Reads one line, including its terminating \r or \n, into bOut. It returns the first
     * character after the line ending as lookahead, or -1 at the end of the stream; a final line
     * with no terminator returns -1, and its bytes stay in bOut.
     */
    private static int readInputLine(ByteArrayOutputStream bOut, InputStream armoredInput) throws IOException {
        bOut.reset();

        int ch;
        while (true) {
            ch = armoredInput.read();
            if (ch < 0) {
                return -1;
            }

            bOut.write(ch);

            if (ch == '\r' || ch == '\n') {
                break;
            }
        }

        return readPastEOL(bOut, ch, armoredInput);
    }

    /**
     * Works like the other overload but starts from the lookahead character ch that the previous
     * call already read, writing it as the line's first byte.
     */
    private static int readInputLine(ByteArrayOutputStream bOut, int ch, InputStream armoredInput) throws IOException {
        bOut.reset();

        while (true) {
            bOut.write(ch);

            if (ch == '\r' || ch == '\n') {
                break;
            }

            ch = armoredInput.read();
            if (ch < 0) {
                break;
            }
        }

        if (ch < 0) {
            return -1;
        }

        return readPastEOL(bOut, ch, armoredInput);
    }

    /**
     * Reads the character after the line ending. If that is the \n of a \r\n pair, the \n is added
     * to the line and one more character is read. The character returned becomes the next
     * lookahead.
     */
    private static int readPastEOL(ByteArrayOutputStream bOut, int c, InputStream armoredInput) throws IOException {
        int c1 = armoredInput.read();
        if ((c == '\r') && (c1 == '\n')) {
            bOut.write(c1);
            c1 = armoredInput.read();
        }

        return c1;
    }

    /**
     * Gives the line length with all trailing \r and \n bytes removed. For example, "ab\r\n" gives
     * 2 and a line of only "\n" gives 0.
     */
    private static int getLengthWithoutSeparator(byte[] line) {
        int end = line.length - 1;
        while ((end >= 0) && isLineEnding(line[end])) {
            end--;
        }

        return end + 1;
    }

    private static boolean isLineEnding(byte b) {
        return (b == '\r') || (b == '\n');
    }

    /**
     * Pairs the clear text bytes (first) with the parsed signature list (second), which may be
     * null.
     */
    private static class SignatureData extends Pair<byte[], PGPSignatureList> {
        SignatureData(byte[] clearText, PGPSignatureList signatureList) {
            super(clearText, signatureList);
        }

        byte[] getClearText() {
            return this.first;
        }

        PGPSignatureList getSignatureList() {
            return this.second;
        }
    }
}
