/*
 * Gson maps the answer's "data" object into the nested CipherDataVo. The getters hand out the four
 * values just as the server sent them.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of SYNO.API.Encryption getinfo: the key material the login parameters are encrypted with.
 */
public class EncryptionGetInfoResponseVo extends BasicResponseVo {
    /**
     * This field is null when the answer has no "data", as in an error envelope. getData then
     * returns null rather than an empty object, so callers check success or null first.
     */
    @SerializedName("data")
    private CipherDataVo data;

    public CipherDataVo getData() {
        return data;
    }

    public static class CipherDataVo {
        @SerializedName("public_key")
        private String publicKey;
        @SerializedName("cipherkey")
        private String cipherKey;
        @SerializedName("ciphertoken")
        private String cipherToken;
        @SerializedName("server_time")
        private int serverTime;

        public String getPublicKey() {
            return publicKey;
        }

        public String getCipherKey() {
            return cipherKey;
        }

        public String getCipherToken() {
            return cipherToken;
        }

        public int getServerTime() {
            return serverTime;
        }
    }
}
