/*
 * Keeps passphrases in memory keyed by PGP key id; recording an id again replaces its passphrase,
 * and clear forgets every entry at once.
 */
package com.zalvono.dsmail.model.pgp;

import java.util.HashMap;
import java.util.Map;

public class PgpHistoryAccessManager {
    private Map<Long, char[]> mKeyIdToPassPhraseMap;

    public PgpHistoryAccessManager() {
        mKeyIdToPassPhraseMap = new HashMap<>();
    }

    public void clearAllPassPhrase() {
        mKeyIdToPassPhraseMap.clear();
    }

    void recordPassPhrase(long keyId, char[] passPhrase) {
        mKeyIdToPassPhraseMap.put(keyId, passPhrase);
    }

    boolean isWithPassPhrase(long keyId) {
        return mKeyIdToPassPhraseMap.containsKey(keyId);
    }

    /**
     * Returns the stored array itself, or null for an unknown id; isWithPassPhrase tells an
     * unknown id apart from a recorded null.
     */
    char[] getPassPhrase(long keyId) {
        return mKeyIdToPassPhraseMap.get(keyId);
    }
}
