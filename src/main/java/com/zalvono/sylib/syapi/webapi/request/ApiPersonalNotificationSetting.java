/*
 * Builds the calls of the per-package notification settings API, always at version 1. setAsGet
 * asks for the settings of one package. setAsSetMobileEnable writes a package's settings back.
 * Each method first sets the API method, then puts its parameters, then turns the request into a
 * typed call.
 */
package com.zalvono.sylib.syapi.webapi.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.sylib.syapi.webapi.data.PersonalNotificationSettings;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationSettingsVo;

import java.util.Map;

/**
 * SYNO.Personal.Notification.Settings: the notification settings of a package.
 */
public class ApiPersonalNotificationSetting extends ApiRequest {
    public static final String API_NAME = "SYNO.Personal.Notification.Settings";

    private static final String PARAM_KEY__PACKAGE = "package";
    private static final String PARAM_KEY__ENABLE_MOBILE = "enable_mobile";

    public ApiPersonalNotificationSetting() {
        // The version stays 1 whatever range the server serves.
        super(API_NAME, new SimpleVersionComputer(1));
    }

    public ApiRequestCall<PersonalNotificationSettingsVo> setAsGet(String packageName) {
        setApiMethod(Method.GET);
        putParam(PARAM_KEY__PACKAGE, packageName);
        return generateCall(PersonalNotificationSettingsVo.class);
    }

    /**
     * Sends the settings back whole, with mobile notification switched as asked.
     */
    public ApiRequestCall<BasicResponseVo> setAsSetMobileEnable(String packageName, PersonalNotificationSettings settings, boolean enableMobile) {
        setApiMethod(Method.SET);
        JsonObject values = settings.getSettings();
        // Every top-level key of the settings is sent as a parameter of its own, so the server
        // gets the whole set and not only the switch.
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            putParam(entry.getKey(), entry.getValue());
        }
        // The package and the switch are put after the copied keys, so they are the last values
        // given for those names.
        putParam(PARAM_KEY__PACKAGE, packageName);
        putParam(PARAM_KEY__ENABLE_MOBILE, enableMobile);
        return generateCall(BasicResponseVo.class);
    }

    /**
     * toString gives the lowercase method name, which the error table also records for the
     * request.
     */
    private enum Method implements AbstractApiRequest.Method {
        GET("get"),
        SET("set");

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
