/*
 * Pairs this device with one package's push notifications from the server and keeps the
 * notification service's target id in preferences named after the package. Token info (site,
 * token, ds ids) is fetched lazily through the WebAPI on the first getToken or getSnsSite and held
 * in fields. generateSnsPairInstance reuses the stored target id, or registers the push id at the
 * site to get one and stores it. requestToPair, requestToUpdate and the unpair calls then use that
 * id, and remote failures surface as SnsException or a false result.
 */
package com.zalvono.sylib.syapi.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.request.ApiRequest;
import com.zalvono.sylib.syapi.webapi.request.SimpleVersionComputer;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo;

import java.io.IOException;

/**
 * Pairs this device with the server's push notifications for one package. The server names the
 * notification service site and its token there (SYNO.Personal.Notification.Token); the device
 * registers its push id at that site and gets a target id; the server is then told to send the
 * package's notifications to that target (SYNO.Personal.Notification.Mobile). The target id is
 * kept, so that later pairings and updates reuse it.
 */
public abstract class SnsFlowHelper {
    /**
     * One preference file per package: package "x" uses "sns_flow_helper_x", so each package keeps
     * its own target id.
     */
    private static final String PREFERENCE_NAME_PREFIX = "sns_flow_helper_";
    private static final String PREF_KEY__TARGET_ID = "target_id";
    /**
     * Sentinel returned when nothing is stored; getCacheTargetId turns it into null.
     */
    private static final long NO_TARGET_ID = -1L;

    private static final String SNS_ACTION__REGISTER = "register";
    private static final String SNS_ACTION__UPDATE = "update";
    /**
     * JSON keys of notification service requests; "package" and "target_id" are also reused as
     * WebAPI parameter names below.
     */
    private static final String SNS_KEY__TOKEN = "token";
    private static final String SNS_KEY__TARGET_ID = "target_id";
    private static final String SNS_KEY__REGISTRATION_ID = "registration_id";
    private static final String SNS_KEY__SERVICE_PROVIDER = "service_provider";
    private static final String SNS_KEY__APP_VERSION = "app_version";
    private static final String SNS_KEY__PACKAGE = "package";

    /**
     * How a pairing ended.
     */
    public enum PairResult {
        PairSuccess(true),
        AlreadyPaired(true),
        PairFailed(false);

        /**
         * True for PairSuccess and AlreadyPaired, false for PairFailed.
         */
        private final boolean mIsPaired;

        PairResult(boolean isPaired) {
            mIsPaired = isPaired;
        }

        public boolean isPaired() {
            return mIsPaired;
        }
    }

    private final Context mContext;
    private final String mPackageName;
    private final String mNotificationPackageName;
    /**
     * Token info from the server, null until fetchTokenInfo or setTokenInfo fills all four fields
     * together; the ds ids are exposed only to subclasses.
     */
    private String mSnsSite;
    private String mToken;
    private String mDsId;
    private String mDsAccountId;
    /**
     * Built on first use by getSnsClient and reused for the rest of this helper's life.
     */
    private SnsClient mSnsClient;

    public SnsFlowHelper(Context context, String packageName, String notificationPackageName) {
        mContext = context;
        mPackageName = packageName;
        mNotificationPackageName = notificationPackageName;
    }

    protected abstract SnsClient generateSnsClient();

    private SnsClient getSnsClient() {
        if (mSnsClient == null) {
            mSnsClient = generateSnsClient();
        }
        return mSnsClient;
    }

    protected SharedPreferences getSnsPreferences() {
        // Private-mode file; setTargetId, getCacheTargetId and clearTargetId all go through it.
        return mContext.getSharedPreferences(PREFERENCE_NAME_PREFIX + mPackageName, Context.MODE_PRIVATE);
    }

    protected String getDsId() {
        return mDsId;
    }

    protected String getDsAccountId() {
        return mDsAccountId;
    }

    /**
     * The notification service site of the server, asked from the server when not known yet.
     */
    public String getSnsSite() throws SnsException {
        // Fetches only while the site is null. fetchTokenInfo rejects an empty site, so after a
        // successful fetch the site is set and later calls make no request.
        if (mSnsSite == null) {
            fetchTokenInfo();
        }
        return mSnsSite;
    }

    /**
     * The server's token at the notification service, asked from the server when not known yet.
     */
    public String getToken() throws SnsException {
        // fetchTokenInfo does not check the token, so if the server sent none this stays null and
        // each call fetches again.
        if (mToken == null) {
            fetchTokenInfo();
        }
        return mToken;
    }

    /**
     * Lets a caller install token info it already has, skipping the fetch; it overwrites all four
     * fields, nulls included.
     */
    public void setTokenInfo(PersonalNotificationTokenGetResponseVo tokenInfo) {
        mSnsSite = tokenInfo.getSite();
        mToken = tokenInfo.getToken();
        mDsId = tokenInfo.getDsId();
        mDsAccountId = tokenInfo.getDsAccountId();
    }

    private void fetchTokenInfo() throws SnsException {
        PersonalNotificationTokenGetResponseVo tokenInfo =
                doWebApiRequest(new ApiPersonalNotificationToken().setAsGet(mNotificationPackageName));
        // A server error or a reply with no site throws and leaves the cached fields unchanged.
        if (!tokenInfo.isSuccess() || TextUtils.isEmpty(tokenInfo.getSite())) {
            throw new SnsException("No notification token from the server (error " + tokenInfo.getErrorCode() + ")");
        }
        setTokenInfo(tokenInfo);
    }

    public void setTargetId(long targetId) {
        // apply writes to disk later but updates the in-memory preferences at once, so
        // getCacheTargetId sees the id immediately.
        getSnsPreferences().edit().putLong(PREF_KEY__TARGET_ID, targetId).apply();
    }

    /**
     * The target id kept from an earlier registration, or null.
     */
    protected Long getCacheTargetId() {
        long targetId = getSnsPreferences().getLong(PREF_KEY__TARGET_ID, NO_TARGET_ID);
        return targetId == NO_TARGET_ID ? null : targetId;
    }

    /**
     * Whether unpairing also forgets the target id.
     */
    protected boolean isToClearTargetIdWhenUnPair() {
        // Subclasses return false to keep the target id after unpairing, so a later pairing reuses
        // it instead of registering again.
        return true;
    }

    private void clearTargetId() {
        getSnsPreferences().edit().remove(PREF_KEY__TARGET_ID).apply();
    }

    /**
     * The target id of this device, registering it at the notification service when none is kept.
     */
    public SnsPairInstance generateSnsPairInstance() throws SnsException {
        // A stored id skips registration entirely, with no network call.
        Long targetId = getCacheTargetId();
        if (targetId == null) {
            targetId = registerTarget();
            // Stored only after registerTarget succeeds; when it throws, nothing is kept and the
            // next call registers again.
            setTargetId(targetId);
        }
        return new SnsPairInstance(targetId, mPackageName);
    }

    private long registerTarget() throws SnsException {
        SnsClient client = getSnsClient();
        String registrationId = client.getRegistrationId();
        // Checked first, so no request is made without a push id.
        if (TextUtils.isEmpty(registrationId)) {
            throw new SnsException("No push registration id");
        }
        SnsTargetRequest request = new SnsTargetRequest(SNS_ACTION__REGISTER);
        // getToken here and getSnsSite below may fetch token info through the WebAPI, so they can
        // throw SnsException before the notification service is contacted.
        request.getParams().addProperty(SNS_KEY__TOKEN, getToken());
        request.getParams().addProperty(SNS_KEY__REGISTRATION_ID, registrationId);
        // Added as a JSON number.
        request.getParams().addProperty(SNS_KEY__SERVICE_PROVIDER, client.getServiceProvider());
        request.getParams().addProperty(SNS_KEY__APP_VERSION, client.getAppVersion());
        request.getParams().addProperty(SNS_KEY__PACKAGE, mPackageName);
        SnsTargetResponseVo response = client.doSnsRequest(getSnsSite(), new SnsRequestCall<>(request, SnsTargetResponseVo.class));
        // A null reply, an unsuccessful one, or a reply whose data lacks target_id all count as
        // failure.
        if (response == null || !response.isSuccess() || response.getTargetId() == null) {
            throw new SnsException("Registration at the notification service failed");
        }
        return response.getTargetId();
    }

    /**
     * Registers this device if needed, then asks the server to send this package's notifications
     * to it.
     */
    public PairResult requestToPair() throws SnsException {
        // Registration and preferences use mPackageName, while the server calls use
        // mNotificationPackageName, and the two may differ. A transport failure throws, while a
        // server refusal gives PairFailed.
        SnsPairInstance instance = generateSnsPairInstance();
        BasicResponseVo response = doWebApiRequest(new ApiPersonalNotificationMobile(getSnsClient().getApiPersonalNotificationMobileMaxVersion())
                .setAsPair(mNotificationPackageName, instance.getTargetId()));
        return response.isSuccess() ? PairResult.PairSuccess : PairResult.PairFailed;
    }

    /**
     * Tells the notification service the current push registration and app version of this
     * device. Returns whether it took them.
     */
    public boolean requestToUpdate() throws SnsException {
        Long targetId = getCacheTargetId();
        // Nothing is registered yet, so this returns false without contacting anything.
        if (targetId == null) {
            return false;
        }
        SnsClient client = getSnsClient();
        SnsTargetRequest request = new SnsTargetRequest(SNS_ACTION__UPDATE);
        request.getParams().addProperty(SNS_KEY__TOKEN, getToken());
        request.getParams().addProperty(SNS_KEY__TARGET_ID, targetId);
        // Unlike registerTarget, this sends the registration id as is, without checking it for
        // empty.
        request.getParams().addProperty(SNS_KEY__REGISTRATION_ID, client.getRegistrationId());
        request.getParams().addProperty(SNS_KEY__SERVICE_PROVIDER, client.getServiceProvider());
        request.getParams().addProperty(SNS_KEY__APP_VERSION, client.getAppVersion());
        SnsResponseVo response = client.doSnsRequest(getSnsSite(), new SnsRequestCall<>(request, SnsResponseVo.class));
        return response != null && response.isSuccess();
    }

    /**
     * Stops the notifications of this account to this device. Returns whether the server agreed.
     */
    public boolean requestToUnPairAccount() throws SnsException {
        return requestToUnPair(ApiPersonalNotificationMobile.Method.UNPAIR);
    }

    /**
     * Stops every notification of the server to this device. Returns whether the server agreed.
     */
    public boolean requestToUnPairDS() throws SnsException {
        return requestToUnPair(ApiPersonalNotificationMobile.Method.UNPAIR_ALL);
    }

    private boolean requestToUnPair(ApiPersonalNotificationMobile.Method method) throws SnsException {
        Long targetId = getCacheTargetId();
        // With no stored id there is nothing to undo, so this reports success without a request
        // and leaves the preferences untouched.
        if (targetId == null) {
            return true;
        }
        BasicResponseVo response = doWebApiRequest(new ApiPersonalNotificationMobile(getSnsClient().getApiPersonalNotificationMobileMaxVersion())
                .setAsUnPair(method, mNotificationPackageName, targetId));
        // The id is cleared only on success and only if the subclass allows it.
        if (response.isSuccess() && isToClearTargetIdWhenUnPair()) {
            clearTargetId();
        }
        return response.isSuccess();
    }

    /**
     * Converts the two declared transport exceptions to SnsException naming the API; a server-side
     * error is not an exception and comes back in the response.
     */
    private <T extends BasicResponseVo> T doWebApiRequest(ApiRequestCall<T> call) throws SnsException {
        try {
            return getSnsClient().doWebApiRequest(call);
        } catch (NoApiException | IOException e) {
            throw new SnsException("WebAPI " + call.getApiName() + " failed", e);
        }
    }

    /**
     * Concrete subclass, because SnsRequest is abstract and has a protected constructor.
     */
    private static class SnsTargetRequest extends SnsRequest {
        SnsTargetRequest(String action) {
            super(action);
        }
    }

    /**
     * Parses a reply of the form {"data":{"target_id":n}}; getTargetId gives null when data or
     * target_id is missing.
     */
    private static class SnsTargetResponseVo extends SnsResponseVo {
        @SerializedName("data")
        private TargetDataVo data;

        Long getTargetId() {
            return data != null ? data.targetId : null;
        }

        private static class TargetDataVo {
            @SerializedName("target_id")
            private Long targetId;
        }
    }

    private static class ApiPersonalNotificationToken extends ApiRequest {
        private static final String API_NAME = "SYNO.Personal.Notification.Token";

        ApiPersonalNotificationToken() {
            // The token API is always requested at version 1.
            super(API_NAME, new SimpleVersionComputer(1));
        }

        ApiRequestCall<PersonalNotificationTokenGetResponseVo> setAsGet(String packageName) {
            setApiMethod(Method.GET);
            putParam(SNS_KEY__PACKAGE, packageName);
            return generateCall(PersonalNotificationTokenGetResponseVo.class);
        }

        private enum Method implements AbstractApiRequest.Method {
            GET;

            @Override
            public String toString() {
                return "get";
            }
        }
    }

    private static class ApiPersonalNotificationMobile extends ApiRequest {
        private static final String API_NAME = "SYNO.Personal.Notification.Mobile";

        ApiPersonalNotificationMobile(int maxVersion) {
            // The highest allowed version comes from
            // SnsClient.getApiPersonalNotificationMobileMaxVersion.
            super(API_NAME, new SimpleVersionComputer(maxVersion));
        }

        ApiRequestCall<BasicResponseVo> setAsPair(String packageName, long targetId) {
            setApiMethod(Method.PAIR);
            putParam(SNS_KEY__PACKAGE, packageName);
            putParam(SNS_KEY__TARGET_ID, targetId);
            return generateCall(BasicResponseVo.class);
        }

        ApiRequestCall<BasicResponseVo> setAsUnPair(Method method, String packageName, long targetId) {
            // Takes the same parameters as pairing; only the method tells unpair from unpair_all.
            setApiMethod(method);
            putParam(SNS_KEY__PACKAGE, packageName);
            putParam(SNS_KEY__TARGET_ID, targetId);
            return generateCall(BasicResponseVo.class);
        }

        /**
         * toString returns the lower-case value, so UNPAIR_ALL gives "unpair_all".
         */
        enum Method implements AbstractApiRequest.Method {
            PAIR("pair"),
            UNPAIR("unpair"),
            UNPAIR_ALL("unpair_all");

            private final String value;

            Method(String value) {
                this.value = value;
            }

            @Override
            public String toString() {
                return value;
            }
        }
    }
}
