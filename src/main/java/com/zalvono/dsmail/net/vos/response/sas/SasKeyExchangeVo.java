/*
 * Holds the public key and encrypted data strings from a key-exchange response, and both getters
 * return null when the data object is absent.
 */
package com.zalvono.dsmail.net.vos.response.sas;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class SasKeyExchangeVo extends BasicResponseVo {
    private SasKeyExchangeDataVo data;

    public String getPublicKey() {
        return data != null ? data.public_key : null;
    }

    public String getEncryptedData() {
        return data != null ? data.encrypted_data : null;
    }

    private static class SasKeyExchangeDataVo {
        String public_key;
        String encrypted_data;
    }
}
