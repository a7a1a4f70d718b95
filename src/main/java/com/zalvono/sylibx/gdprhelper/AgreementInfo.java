package com.zalvono.sylibx.gdprhelper;

/**
 * What the user has agreed to: the terms of service ({@link #isAgreed()}) and the usage data
 * collection ({@link #isAgreeUdc()}).
 */
public class AgreementInfo {

    private final boolean mIsAgreed;
    private final boolean mIsAgreeUdc;

    public AgreementInfo(boolean isAgreed, boolean isAgreeUdc) {
        mIsAgreed = isAgreed;
        mIsAgreeUdc = isAgreeUdc;
    }

    public boolean isAgreed() {
        return mIsAgreed;
    }

    public boolean isAgreeUdc() {
        return mIsAgreeUdc;
    }

    @Override
    public String toString() {
        return "AgreementInfo{isAgreed=" + mIsAgreed + ", isAgreeUdc=" + mIsAgreeUdc + "}";
    }
}
