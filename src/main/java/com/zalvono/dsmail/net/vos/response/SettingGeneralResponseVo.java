/*
 * Reads general mail settings from the response data: SMTP detection, conversation view, and
 * whether delayed sending is on.
 */
package com.zalvono.dsmail.net.vos.response;

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

public class SettingGeneralResponseVo extends BasicResponseVo {

    private SettingGeneralVo data;

    /**
     * Requires data to be non-null, because none of these accessors has a fallback.
     */
    public boolean isEnableSmtpDetect() {
        return data.enable_smtp_detecting;
    }

    public boolean isUseConversationMode() {
        return data.conversation_view;
    }

    /**
     * Delayed sending counts as enabled only for a positive delay: 30 gives true and 0 gives
     * false. The Long is unboxed for the comparison.
     */
    public boolean isEnableDelaySend() {
        return data.delay_send_time > 0;
    }

    private static class SettingGeneralVo {
        private boolean enable_smtp_detecting = false;
        private boolean conversation_view = true;
        private Long delay_send_time = 0L;
    }
}
