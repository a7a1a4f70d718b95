/*
 * Holds client settings: the maximum upload size, the SMTP host name and flags for full-text
 * search and spam learning. getSmtpHostname returns the empty string instead of null,
 * isReportSpamEnabled reports spam_learning_enabled, and database_ready has no getter.
 */
package com.zalvono.dsmail.net.vos;

public class MailClientInfoVo {
    int max_upload_size;
    String smtp_hostname;
    boolean fts_enabled;
    boolean database_ready;
    boolean spam_learning_enabled;

    public MailClientInfoVo() {
    }

    public int getMaxUploadSize() {
        return max_upload_size;
    }

    public String getSmtpHostname() {
        return smtp_hostname != null ? smtp_hostname : "";
    }

    public boolean isFtsEnabled() {
        return fts_enabled;
    }

    public boolean isReportSpamEnabled() {
        return spam_learning_enabled;
    }
}
