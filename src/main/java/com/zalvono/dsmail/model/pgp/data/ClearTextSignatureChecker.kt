package com.zalvono.dsmail.model.pgp.data

import java.security.Provider
import java.security.SignatureException
import org.bouncycastle.openpgp.PGPException
import org.bouncycastle.openpgp.PGPSignatureList
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider
import org.openintents.openpgp.OpenPgpSignatureResult

/**
 * Checks the signature of a clear-signed message against the clear text read before it. The
 * public key comes from publicKeyRetriever by the signature's key ID. init() starts with "no
 * signature"; verifySignature sets valid, invalid or key missing, and the user IDs of the key
 * when one is found.
 */
class ClearTextSignatureChecker(private val provider: Provider, private val publicKeyRetriever: IfPGPPublicKeyRetriever) {

    var openPgpSignatureResult = OpenPgpSignatureResult()
        private set

    fun init() {
        openPgpSignatureResult = OpenPgpSignatureResult()
        openPgpSignatureResult.result = OpenPgpSignatureResult.RESULT_NO_SIGNATURE
    }

    @Throws(PGPException::class)
    fun verifySignature(clearText: ByteArray, signatureList: PGPSignatureList?) {
        if (signatureList == null || signatureList.isEmpty) {
            return
        }

        val signature = signatureList.get(0)
        val publicKey = publicKeyRetriever.findPGPPublicKey(signature.keyID)
        if (publicKey == null) {
            openPgpSignatureResult.result = OpenPgpSignatureResult.RESULT_KEY_MISSING
            return
        }
        openPgpSignatureResult.setUserIds(ArrayList(publicKey.userIDs.asSequence().filterIsInstance<String>().toList()))

        signature.init(JcaPGPContentVerifierBuilderProvider().setProvider(provider), publicKey)
        val verified = try {
            signature.update(toCanonicalText(clearText))
            signature.verify()
        } catch (e: SignatureException) {
            false
        }
        openPgpSignatureResult.result =
            if (verified) OpenPgpSignatureResult.RESULT_VALID_CONFIRMED else OpenPgpSignatureResult.RESULT_INVALID_SIGNATURE
    }

    /**
     * The signed form of clear text: lines without trailing white space, joined by CR LF, with no
     * line end after the last line. The clear text comes with the platform line separator after
     * every line, so the empty piece after the last one is dropped. ISO-8859-1 maps bytes to chars
     * one to one, so the bytes of each line stay as they are.
     */
    private fun toCanonicalText(clearText: ByteArray): ByteArray {
        val lines = String(clearText, Charsets.ISO_8859_1).split(LINE_SEPARATOR).toMutableList()
        if (lines.size > 1 && lines.last().isEmpty()) {
            lines.removeAt(lines.size - 1)
        }
        return lines.joinToString("\r\n") { it.trimEnd(' ', '\t', '\r', '\n') }.toByteArray(Charsets.ISO_8859_1)
    }

    companion object {
        private val LINE_SEPARATOR: String = System.getProperty("line.separator") ?: "\n"
    }
}
