package com.zalvono.dsmail.net.vos.member;

public class MailClientInfoVo {
    String  compatibility_version;
    boolean fts_enabled;
    boolean spam_learning_enabled;

    public String getCompatibilityVersion() { return compatibility_version; }

    public boolean isFtsEnabled() { return fts_enabled; }

    /**
     * See if report spam is enabled
     * @return return spam_learning_enabled
     */
    public boolean isReportSpamEnabled() {
        return spam_learning_enabled;
    }
}
