/*
 * Describes one notification setting entry: a type string, an id and an enabled flag, with checks
 * for the mailbox, label and star types.
 */
package com.zalvono.dsmail.net.vos.member;

public class SettingNotificationConfigItemVo {
    private static final String TYPE__MAILBOX   = "mailbox";
    private static final String TYPE__LABEL     = "label";
    private static final String TYPE__STAR      = "star";

    private String  type;
    private int     id;
    private boolean enabled;

    /**
     * Calling equals on the constant means a null or unknown type leaves all three checks false.
     */
    public boolean isMailbox() {
        return TYPE__MAILBOX.equals(type);
    }

    public boolean isLabel() {
        return TYPE__LABEL.equals(type);
    }

    public boolean isStar() {
        return TYPE__STAR.equals(type);
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
