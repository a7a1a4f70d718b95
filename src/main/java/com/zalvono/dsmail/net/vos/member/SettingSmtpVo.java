/*
 * Holds the SMTP settings: a default id and a list of SMTP entries. Each entry has an id, display
 * name, mail, signature and two signature ids. getSmtpList replaces a missing list with an empty
 * one.
 */
package com.zalvono.dsmail.net.vos.member;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public class SettingSmtpVo {
    private int smtp_default_id;
    private List<SmtpVo> smtp;

    public int getDefaultId() {
        return smtp_default_id;
    }

    public List<SmtpVo> getSmtpList() {
        // Collections.emptyList is immutable, so callers cannot add to the list returned when none
        // was set.
        return smtp != null ? smtp : Collections.<SmtpVo>emptyList();
    }

    public static class SmtpVo {
        int    id;
        String display_name;
        String mail;
        String signature;
        long   new_mail_signature_id;
        long   other_mail_signature_id;

        public int getId() {
            return id;
        }

        public String getDisplayName() {
            return display_name;
        }

        public String getMail() {
            return mail;
        }

        @Nullable
        public String getSignature() {
            return signature;
        }

        public long getNewMailSignatureId() {
            return new_mail_signature_id;
        }

        /**
         * Reads other_mail_signature_id, since no field is named for replies.
         */
        public long getReplyMailSignatureId() {
            return other_mail_signature_id;
        }
    }
}
