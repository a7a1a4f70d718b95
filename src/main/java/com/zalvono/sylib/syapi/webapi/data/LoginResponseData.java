package com.zalvono.sylib.syapi.webapi.data;

import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo;

/**
 * What a successful login answered: the session id and, for a trusted device, its device token.
 */
public class LoginResponseData {
    private final String mSid;
    private final String mDid;

    public LoginResponseData(LoginResponseVo responseVo) {
        this(responseVo.getData());
    }

    public LoginResponseData(LoginResponseVo.SidVo sidVo) {
        mSid = sidVo != null ? sidVo.getSid() : null;
        mDid = sidVo != null ? sidVo.getDid() : null;
    }

    public String getSid() {
        return mSid;
    }

    public String getDid() {
        return mDid;
    }
}
