/*
 * Holds the SMTP sender settings: the id of the default entry and a list of SmtpVo entries, each
 * with a host, port, connection type, user name, address, display name and signature.
 */
package com.zalvono.dsmail.net.vos;

import java.util.Collections;
import java.util.List;

public class SettingSmtpVo {
    private int smtp_default_id;
    private List<SmtpVo> smtp;

    /**
     * Nothing here checks that this id matches the id of any entry in the list.
     */
    public int getDefaultId() {
        return smtp_default_id;
    }

    public List<SmtpVo> getSmtpList() {
        // A null list becomes the shared immutable empty list, so callers can loop over it without
        // a null check but cannot add to it.
        return smtp != null ? smtp : Collections.<SmtpVo>emptyList();
    }

    public static class SmtpVo {
        /**
         * port and connection_type have no getters, so only code in this package can read them.
         */
        int id;
        int port;
        int connection_type;
        String signature;
        String display_name;
        String user_name;
        String host_name;
        String mail;

        public int getId() {
            return id;
        }

        public String getDisplayName() {
            return display_name;
        }

        public String getUserName() {
            return user_name;
        }

        public String getHostName() {
            return host_name;
        }

        public String getMail() {
            return mail;
        }

        public String getSignature() {
            return signature;
        }
    }
}
