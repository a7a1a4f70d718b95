/*
 * Stand-in for org.openintents.openpgp.OpenPgpSignatureResult of the OpenPGP API library
 * (openpgp-api), which no registry here serves: the result of checking a signature, with only the
 * members the app calls.
 */
package org.openintents.openpgp;

import java.util.ArrayList;
import java.util.List;

public class OpenPgpSignatureResult {
    public static final int RESULT_NO_SIGNATURE = -1;
    public static final int RESULT_INVALID_SIGNATURE = 0;
    public static final int RESULT_VALID_CONFIRMED = 1;
    public static final int RESULT_KEY_MISSING = 2;

    private int result = RESULT_NO_SIGNATURE;
    private ArrayList<String> userIds;

    public OpenPgpSignatureResult() {
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }
}
