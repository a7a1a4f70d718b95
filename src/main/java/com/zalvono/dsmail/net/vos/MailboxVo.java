/*
 * Describes one mailbox: its id as a string, its path, its subscription, ownership and the
 * caller's permission, plus optional counts and a share list in the nested additional object.
 * Fields with initializers keep those values unless overwritten, so a mailbox with no ownership
 * data reads as owned, with an empty owner and "mailbox_admin" permission. getId checks the path
 * against MailboxInfo's important mailbox before it parses the stored id.
 */
package com.zalvono.dsmail.net.vos;

import com.zalvono.dsmail.model.data.MailboxInfo;

@SuppressWarnings("UnumIsUsedOrCanBeConvertedToEnum")
public class MailboxVo {

    private String id;

    private String path;

    private boolean subscribed;

    private boolean is_own = true;

    private String owner = "";

    private String my_permission = "mailbox_admin";

    @SuppressWarnings("UnusedDeclaration")
    private static class MailboxAdditionalVo {
        /**
         * Boxed so that a missing count stays null, which the isWith methods detect.
         */
        private Integer unread_count;
        private Integer total_count;
        private MailboxPermissionVo[] permission;
    }

    @SuppressWarnings("UnusedDeclaration")
    private static class MailboxPermissionVo {
        private boolean is_user;
        private String name;
        private String permission;
    }

    private MailboxAdditionalVo additional;

    public int getId() {
        // The important mailbox is matched by path and gets MailboxInfo.IMPORTANT's id instead of
        // the stored one. Every other mailbox parses id as a decimal int, so "12" gives 12, and a
        // null or non-numeric id throws NumberFormatException.
        if (MailboxInfo.IMPORTANT.getPath().equals(path)) {
            return MailboxInfo.IMPORTANT.getId();
        } else {
            return Integer.parseInt(this.id);
        }
    }

    public String getPath() {
        return this.path;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isOwn() {
        return is_own;
    }

    public String getOwner() {
        return owner;
    }

    public String getPermission() {
        return my_permission;
    }

    public boolean isShareAdmin() {
        // True when the permission array holds at least one entry; the entries themselves are not
        // examined.
        return additional != null
                && additional.permission != null
                && additional.permission.length > 0;
    }

    public boolean isWithUnreadCount() {
        return additional != null && additional.unread_count != null;
    }

    public int getUnreadCount() {
        // Returns 0 when the count is absent, so call isWithUnreadCount to tell that apart from a
        // real zero. getTotalCount works the same way with isWithTotalCount.
        return isWithUnreadCount() ? additional.unread_count : 0;
    }

    public boolean isWithTotalCount() {
        return additional != null && additional.total_count != null;
    }

    public int getTotalCount() {
        return isWithTotalCount() ? additional.total_count : 0;
    }
}
