/*
 * Top-level push payload holding event data plus raw and encrypted strings, with null-safe checks
 * on the event part.
 */
package com.zalvono.dsmail.model.push.vos;

import javax.annotation.Nullable;

public class PushNotificationVo {
    private EventVo extra_data;
    private String raw_data;
    private String encrypted_data;

    public EventVo getExtraData() {
        return extra_data;
    }

    public String getRawData() {
        return raw_data;
    }

    public String getEncryptedData() {
        return encrypted_data;
    }

    @Nullable
    public String getDsAccountId() {
        // A missing extra_data is tolerated: this returns null, and isFromCalendar and
        // isWithContent return false.
        if (extra_data == null) {
            return null;
        }
        return extra_data.getDsAccountId();
    }

    public boolean isFromCalendar() {
        return extra_data != null && extra_data.isFromCalendar();
    }

    public boolean isWithContent() {
        // True only when both extra_data and its JSON content object are present.
        return extra_data != null && extra_data.getContent() != null;
    }
}
