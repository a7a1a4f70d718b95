package com.zalvono.sylib.syapi.webapi.vos.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of SYNO.Personal.Notification.Token get: the notification service site this server
 * uses, the server's token there, and who the server and the account are.
 */
public class PersonalNotificationTokenGetResponseVo extends BasicResponseVo {
    @SerializedName("data")
    private TokenDataVo data;

    public String getSite() {
        return data != null ? data.site : null;
    }

    public String getToken() {
        return data != null ? data.token : null;
    }

    public String getDsId() {
        return data != null ? data.dsId : null;
    }

    public String getDsAccountId() {
        return data != null ? data.accountId : null;
    }

    private static class TokenDataVo {
        @SerializedName("site")
        private String site;
        @SerializedName("token")
        private String token;
        @SerializedName("ds_id")
        private String dsId;
        @SerializedName("account_id")
        private String accountId;
    }
}
