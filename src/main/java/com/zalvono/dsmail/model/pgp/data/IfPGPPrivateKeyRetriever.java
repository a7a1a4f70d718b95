/*
 * Contract for looking up an OpenPGP private key by its long key ID.
 */
package com.zalvono.dsmail.model.pgp.data;

import org.bouncycastle.openpgp.PGPPrivateKey;

public interface IfPGPPrivateKeyRetriever {
    PGPPrivateKey findPGPPrivateKey(long keyID);
}
