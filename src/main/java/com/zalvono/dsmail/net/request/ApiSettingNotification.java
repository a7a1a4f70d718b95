/*
 * Builds requests for the SYNO.MailClient.Setting.Notification web API: listing notification
 * settings and saving a batch of them. setAsSet turns each DataSourceConfigItem into a map of
 * type, id and enabled. It collects the maps into a list under the config key and then calls
 * generateCall.
 */
package com.zalvono.dsmail.net.request;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem;
import com.zalvono.dsmail.model.data.datasource.DataSourceInfo;
import com.zalvono.dsmail.net.vos.response.SettingNotificationListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiSettingNotification extends ApiBaseMailClientRequest {
    public final static String API_NAME = "SYNO.MailClient.Setting.Notification";
    private final static String METHOD_NAME_LIST = "list";
    private final static String METHOD_NAME_SET = "set";

    private final static String PARAMS__ID = "id";
    private final static String PARAMS__TYPE = "type";
    private final static String PARAMS__CONFIG = "config";
    private final static String PARAMS__ENABLED = "enabled";

    private final static String PARAMS__TYPE_STAR = "star";
    private final static String PARAMS__TYPE_MAILBOX = "mailbox";

    private final static String PARAMS__TYPE_LABEL = "label";
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST),
        SET(METHOD_NAME_SET);

        private String mValue;

        Method(String value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    public ApiSettingNotification() {
        super(API_NAME);
    }

    public ApiRequestCall<SettingNotificationListResponseVo> setAsList() {
        // Listing sends no parameters and sets no version computer.
        setApiMethod(Method.LIST);

        return generateCall(SettingNotificationListResponseVo.class);
    }

    public ApiRequestCall<BasicResponseVo> setAsSet(List<DataSourceConfigItem> configs) {
        setApiMethod(Method.SET);

        // Guava's Collections2.transform returns a lazy view that applies the lambda on each
        // iteration; copying it into an ArrayList below runs the lambda once per item and sends a
        // plain list.
        final Collection<Map<String, Object>> transformedConfigs =
                Collections2.transform(configs, (item) -> {
                    Map<String, Object> configParam = new HashMap<>();

                    DataSourceInfo dsInfo = item.getDataSourceInfo();
                    // Checks run in the order mailbox, label, star, so the first true flag wins;
                    // an item matching none still gets an enabled key but no type or id.
                    if (dsInfo.isForMailbox()) {
                        configParam.put(PARAMS__TYPE, PARAMS__TYPE_MAILBOX);
                        // Example: a mailbox source with id 12 and enabled true becomes the map
                        // type=mailbox, id=12, enabled=true.
                        configParam.put(PARAMS__ID, dsInfo.getMailboxId());
                    } else if (dsInfo.isForLabel()) {
                        configParam.put(PARAMS__TYPE, PARAMS__TYPE_LABEL);
                        configParam.put(PARAMS__ID, dsInfo.getLabelId());
                    } else if (dsInfo.isForStar()) {
                        configParam.put(PARAMS__TYPE, PARAMS__TYPE_STAR);
                        configParam.put(PARAMS__ID, 0); // dummy id
                    }
                    configParam.put(PARAMS__ENABLED, item.isEnabled());

                    return configParam;
                });

        putParam(PARAMS__CONFIG, new ArrayList<>(transformedConfigs));

        return generateCall(BasicResponseVo.class);
    }
}
