package com.zalvono.dsmail.net.vos.member;

public class MailboxVo {
    private String  id;                     // @json:required, mailbox id
    private String  path;                   // @json:required, e.g. account@inbox.child
    private boolean subscribed;             // @json:required, subscribed or not
    /**
     * These initial values stand when the fields are not filled in: the mailbox counts as our own,
     * the owner is empty and the permission is admin.
     */
    private boolean is_own = true;          // @json:optional, owned by current account or shared mailbox
    private String owner = "";              // @json:optional, owner
    private boolean has_expired;            // @json:required
    private String my_permission = "mailbox_admin";             // @json:optional "mailbox_read,mailbox_write,mailbox_admin"
    private MailboxAdditionalVo additional; // @json:optional

    /**
     * The ID arrives as a string. parseInt throws NumberFormatException if it is null or not
     * numeric, e.g. "12" gives 12.
     */
    public int getMailboxId() {
        return Integer.parseInt(id);
    }

    public String getPath() {
        return path;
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

    public boolean hasExpired() {
        return has_expired;
    }

    /**
     * See if the additional part holds any share permission.
     * @return true if the permission list is set and not empty, false otherwise
     */
    public boolean isShareAdmin() {
        // An empty permission array counts the same as a missing one: not shared.
        return additional != null && additional.permission != null && additional.permission.length > 0;
    }

    public boolean isWithUnreadCount() {
        return additional != null && additional.unread_count != null;
    }

    public int getUnreadCount() {
        // A missing count and a real zero both give 0, so check isWithUnreadCount first. The same
        // holds for the total count.
        return isWithUnreadCount() ? additional.unread_count: 0;
    }

    public boolean isWithTotalCount() {
        return additional != null && additional.total_count != null;
    }

    public int getTotalCount() {
        return isWithTotalCount() ? additional.total_count : 0;
    }

    /**
     * Counts are boxed so that an absent value stays null and can be told apart from zero.
     */
    private static class MailboxAdditionalVo {
        private Integer unread_count;
        private Integer total_count;
        private MailboxPermissionVo[] permission;
    }

    private static class MailboxPermissionVo {
        private String  name;
        private String  permission;
        private boolean is_user;
    }
}
