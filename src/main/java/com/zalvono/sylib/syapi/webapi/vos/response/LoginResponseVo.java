package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of SYNO.API.Auth login.
 */
public class LoginResponseVo extends BasicResponseVo {
    @SerializedName("data")
    private SidVo data;

    public SidVo getData() {
        return data;
    }

    /**
     * A session answer that carries only the device token of an earlier login, for a login taken
     * over from a stored cookie.
     */
    public static SidVo generateSidVoWithDid(String did) {
        SidVo sidVo = new SidVo();
        sidVo.did = did;
        return sidVo;
    }

    public static class SidVo {
        @SerializedName("sid")
        private String sid;
        @SerializedName("did")
        private String did;
        @SerializedName("is_portal_port")
        private boolean isPortalPort;
        @SerializedName("synotoken")
        private String synoToken;

        public SidVo() {
        }

        public SidVo(String sid) {
            this.sid = sid;
        }

        public String getSid() {
            return sid;
        }

        public String getDid() {
            return did;
        }

        public boolean isPortalPort() {
            return isPortalPort;
        }

        public String getSynoToken() {
            return synoToken;
        }
    }
}
