/*
 * A node in the mailbox tree that wraps a MailboxInfo and adds a child list, the parent's info and
 * a display level. Most queries delegate to the wrapped info. The package-private methods add
 * children, test for them, and sort them, so only classes in this package can build the tree. The
 * sort puts predefined folders first, ordered by id, and then the rest by name.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;
import android.support.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MailboxNode {
    /**
     * Predefined nodes come before all others. Among them, a higher id comes first: INBOX (-1)
     * against SENT (-4) gives -4 - (-1) = -3, so INBOX sorts first.
     */
    private final static Comparator<MailboxNode> COMPARATOR = new Comparator<MailboxNode>() {
        @Override
        public int compare(MailboxNode lhs, MailboxNode rhs) {
            boolean isLhsPredefined = lhs.isPredefined();
            boolean isRhsPredefined = rhs.isPredefined();
            if (isLhsPredefined) {
                if (isRhsPredefined) {
                    return rhs.getId() - lhs.getId();
                } else {
                    return -1;
                }
            } else {
                if (isRhsPredefined) {
                    return 1;
                } else {
                    // Plain String order, so it is case-sensitive and uses the leaf name, not the
                    // display name.
                    return lhs.getName().compareTo(rhs.getName());
                }
            }
        }
    };
    private MailboxInfo mMailboxInfo;
    private MailboxInfo mParentMailboxInfo = null;
    private List<MailboxNode> mChildren = new ArrayList<>();
    private int mLevel = 0;

    public MailboxNode(MailboxInfo mailboxInfo) {
        mMailboxInfo = mailboxInfo;
    }

    /**
     * Copies the info and parent but starts with an empty child list and the given level, so the
     * source node's children are not carried over.
     */
    public MailboxNode(MailboxNode node, int level) {
        mMailboxInfo = node.getMailboxInfo();
        mParentMailboxInfo = node.getParentMailboxInfo();
        mLevel = level;
    }

    public List<MailboxNode> getChildren() {
        return mChildren;
    }

    public MailboxInfo getMailboxInfo() {
        return mMailboxInfo;
    }

    public int getId() {
        return mMailboxInfo.getId();
    }

    public String getOwner() {
        return mMailboxInfo.getOwner();
    }

    public boolean isRoot() {
        return mMailboxInfo.isRoot();
    }

    public boolean isOwn() {
        return mMailboxInfo.isOwn();
    }

    public boolean isShare() {
        return mMailboxInfo.isShare();
    }

    public boolean isShareOwner() {
        return mMailboxInfo.isShareOwner();
    }

    public boolean isPredefined() {
        return mMailboxInfo.isPredefined();
    }

    public boolean isUserDefined() {
        return mMailboxInfo.isUserDefined();
    }

    public boolean isSubscribed() {
        return mMailboxInfo.isSubscribed();
    }

    public boolean isReadOnly() {
        return mMailboxInfo.isReadOnly();
    }

    boolean isParentOf(MailboxNode node) {
        return mMailboxInfo.isParentOf(node.getMailboxInfo());
    }

    boolean isAncestorOf(MailboxNode node) {
        return mMailboxInfo.isAncestorOf(node.getMailboxInfo());
    }

    /**
     * Checks only direct children, by leaf name.
     */
    boolean containsChild(String mailboxName) {
        for (MailboxNode child : mChildren) {
            if (child.getName().equals(mailboxName)) {
                return true;
            }
        }
        return false;
    }

    void addChild(MailboxNode mailboxNode) {
        mChildren.add(mailboxNode);
    }

    void sortChildren() {
        // Reorders the list in place, so a list obtained earlier from getChildren shows the new
        // order.
        Collections.sort(mChildren, COMPARATOR);
    }

    public String getPath() {
        return mMailboxInfo.getPath();
    }

    public String getParentPath(int fromLevel) {
        int levelOffset = mLevel - fromLevel;
        // Segment count minus the level offset. For path "A.B.C" at mLevel 2 with fromLevel 1, the
        // offset is 1, so level is 2 and MailboxInfo returns "B". With fromLevel equal to mLevel
        // the level is 3, which yields "". A level below 1 logs an error and yields "".
        int level = StringUtils.countMatches(getPath(), MailboxInfo.MAILBOX_SEPARATOR) + 1 - levelOffset;
        return mMailboxInfo.getParentPath(level);
    }

    public String getName() {
        return mMailboxInfo.getName();
    }

    public String getDisplayName(Context context) {
        return mMailboxInfo.getDisplayName(context);
    }

    @DrawableRes
    public int getMenuIconId() {
        return mMailboxInfo.getMenuIconId();
    }

    public int getLevel() {
        return mLevel;
    }

    public int getUnreadCount() {
        return mMailboxInfo.getUnreadCount();
    }

    public void setParentMailboxInfo(MailboxInfo parent) {
        // Stored separately from the child list; nothing here keeps the two in sync.
        mParentMailboxInfo = parent;
    }

    public MailboxInfo getParentMailboxInfo() {
        return mParentMailboxInfo;
    }

    public boolean isShareRoot() {
        return mMailboxInfo.isShareRoot();
    }

    public boolean isShareAccount() {
        return mMailboxInfo.isShareAccount();
    }
}
