/*
 * One notification setting: an id, an enabled flag and a type string that the four is methods
 * compare against fixed values.
 */
package com.zalvono.dsmail.net.vos;

public class SettingNotificationConfigItemVo {
    private static final String TYPE__MAILBOX = "mailbox";
    private static final String TYPE__LABEL = "label";
    private static final String TYPE__STAR = "star";
    private static final String TYPE__IMPORTANT = "important";

    private int id;
    private String type;
    private boolean enabled;

    public boolean isMailbox() {
        // The constant comes first in equals, so a null type makes every check return false
        // instead of throwing. A type outside the four values also makes all four false.
        return TYPE__MAILBOX.equals(type);
    }

    public boolean isLabel() {
        return TYPE__LABEL.equals(type);
    }

    public boolean isStar() {
        return TYPE__STAR.equals(type);
    }

    public boolean isImportant() {
        return TYPE__IMPORTANT.equals(type);
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
