/*
 * Describes one mailbox folder: its server id, dot-separated path, leaf name, unread or total
 * count, and sharing, owner and permission state. The id range decides the kind: 0 is the
 * all-mailboxes root, -1 to -99 are predefined folders, -100 is the share root, ids below that are
 * share accounts, and positive ids are user folders. Both constructors take the leaf name from the
 * last path segment and then pick a predefined title resource. The tree checks compare split
 * paths, and a Bundle round trip keeps only id and path.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.runtime.StatusManager;
import com.zalvono.dsmail.net.vos.MailboxVo;
import com.zalvono.dsmail.util.LogUtil;

import org.apache.commons.lang.StringUtils;

public class MailboxInfo {
    private final static String LOG_TAG = "MailboxInfo";
    public static final String MAILBOX_SEPARATOR = ".";
    /**
     * The dot is escaped because String.split takes a regex, where an unescaped dot would match
     * any character.
     */
    public static final String MAILBOX_SPLIT_REGEX = "\\" + MAILBOX_SEPARATOR;
    /**
     * Boundary between id kinds: exactly this value is the share root, and anything lower is a
     * share account.
     */
    public static final int SHARE_BASE_ID = -100;
    public static final String SHARE_PATH = "synology_internal_shared_namespace";

    /**
     * Built with the two-argument constructor, so mIsOwn stays true and the title comes from the
     * id switch; the empty path splits to one empty segment, giving an empty name.
     */
    public static MailboxInfo ALL = new MailboxInfo(0, "");
    public static MailboxInfo INBOX = new MailboxInfo(-1, "INBOX");
    public static MailboxInfo ARCHIVED = new MailboxInfo(-2, "Archived");
    public static MailboxInfo DRAFTS = new MailboxInfo(-3, "Drafts");
    public static MailboxInfo SENT = new MailboxInfo(-4, "Sent");
    public static MailboxInfo JUNK = new MailboxInfo(-5, "Junk");
    public static MailboxInfo TRASH = new MailboxInfo(-6, "Trash");

    public static final int STAR_ID = -30;
    public static MailboxInfo STAR = new MailboxInfo(STAR_ID, "Star");

    public static final int IMPORTANT_ID = -31;
    public static MailboxInfo IMPORTANT = new MailboxInfo(IMPORTANT_ID, "important");

    public static final String MAILBOX_ADMIN = "mailbox_admin";
    public static final String MAILBOX_READ_ONLY = "mailbox_read_only";
    public static final String MAILBOX_READ_WRITE = "mailbox_read_write";

    public enum SubscribeState { NotExist, NotSubscribed, Subscribed };

    /**
     * Returns 0 when the permission matches none of the three constants, including null, since
     * equals is called on the constant.
     */
    public static int getPermissionResId(String permission) {
        if (MAILBOX_ADMIN.equals(permission)) {
            return R.string.admin;
        } else if (MAILBOX_READ_ONLY.equals(permission)) {
            return R.string.read_only;
        } else if (MAILBOX_READ_WRITE.equals(permission)) {
            return R.string.read_write;
        }
        return 0;
    }

    /**
     * Example: SHARE_PATH + ".x.INBOX" has two dots, its first segment is SHARE_PATH and its last
     * is "INBOX", so it gets category_inbox. A null path counts zero dots and yields 0.
     */
    public static int getSharePredefinedMailboxTitleResId(String path) {
        // Only second-level folders under the shared namespace get a predefined title
        if (StringUtils.countMatches(path, MAILBOX_SEPARATOR) == 2) {
            String[] mailboxes = path.split(MailboxInfo.MAILBOX_SPLIT_REGEX); //since "." is regex
            String firstLevelPath = mailboxes[0];
            if (firstLevelPath.equals(SHARE_PATH)) {
                // With exactly two dots the split has three segments, so this is the folder under
                // the account segment.
                String secondLevelPath = mailboxes[mailboxes.length - 1];
                if (INBOX.getName().equals(secondLevelPath)) {
                    return R.string.category_inbox;
                }
                if (SENT.getName().equals(secondLevelPath)) {
                    return R.string.category_sent;
                }
                if (ARCHIVED.getName().equals(secondLevelPath)) {
                    return R.string.category_archived;
                }
            }
        }
        return 0;
    }

    private int mId;
    private String mName;
    private String mPath;
    private int mUnreadCount;

    private boolean mIsWithUnreadCount;
    private boolean mSubscribed;
    /**
     * Defaults to true, so mailboxes built from an id and path alone are treated as own when
     * titles are chosen.
     */
    private boolean mIsOwn = true;
    private String mOwner;
    /**
     * Defaults to admin, so isReadOnly is false unless a MailboxVo or setter supplies another
     * value.
     */
    private String mMyPermission = MAILBOX_ADMIN;
    private boolean mIsShare;

    /**
     * Zero means no predefined title, and getDisplayName then falls back to the leaf name.
     */
    private int mPredefinedMailboxTitleResId = 0;

    public MailboxInfo(MailboxVo mailbox) {
        mIsWithUnreadCount = false;
        mUnreadCount = 0;

        mId = mailbox.getId();
        mPath = mailbox.getPath();
        // The leaf name is the last dot segment, e.g. "INBOX.Work.Travel" gives "Travel".
        String[] mailboxes = mPath.split(MailboxInfo.MAILBOX_SPLIT_REGEX); //since "." is regex
        mName = mailboxes[mailboxes.length - 1];

        mSubscribed = mailbox.isSubscribed();
        mIsOwn = mailbox.isOwn();
        mMyPermission = mailbox.getPermission();
        // Marked shared when someone else owns it, or when the server flags this account as its
        // share admin.
        mIsShare = !mIsOwn || mailbox.isShareAdmin();
        // The owner must not be null, since setOwner calls isEmpty on it; an empty owner becomes
        // the current account.
        setOwner(mailbox.getOwner());
        // Drafts shows its total message count in place of an unread count.
        if (mId == DRAFTS.getId()) {
            mIsWithUnreadCount = mailbox.isWithTotalCount();
            mUnreadCount = mailbox.getTotalCount();
        } else {
            mIsWithUnreadCount = mailbox.isWithUnreadCount();
            mUnreadCount = mailbox.getUnreadCount();
        }

        // Must run after mIsOwn is set, because the title lookup branches on it.
        setupPredefinedMailboxTitleId();
    }

    /**
     * This path leaves mOwner null and mSubscribed and mIsShare false until setters change them.
     */
    public MailboxInfo(int mailboxId, String mailboxPath) {
        mIsWithUnreadCount = false;
        mUnreadCount = 0;

        mId = mailboxId;
        mPath = mailboxPath;
        String[] mailboxes = mPath.split(MailboxInfo.MAILBOX_SPLIT_REGEX); //since "." is regex
        mName = mailboxes[mailboxes.length - 1];

        mIsWithUnreadCount = false;
        mUnreadCount = 0;

        setupPredefinedMailboxTitleId();
    }

    public MailboxInfo(int mailboxId, String mailboxPath, String owner) {
        this(mailboxId, mailboxPath);
        // Runs after the delegated constructor has already chosen the title, so the owner does not
        // affect it.
        setOwner(owner);
    }

    private void setupPredefinedMailboxTitleId() {
        // Foreign mailboxes get titles by path only; own ones are matched by id, and ids outside
        // the listed values keep 0.
        if (!mIsOwn) {
            mPredefinedMailboxTitleResId = getSharePredefinedMailboxTitleResId(mPath);
        } else if (mId > 0 || mId <= -100) {
            //self-defined or share root or share accounts
        } else if (mId == 0) {
            mPredefinedMailboxTitleResId = R.string.all_mailboxes;
        } else if (mId == -1) {
            mPredefinedMailboxTitleResId = R.string.category_inbox;
        } else if (mId == -2) {
            mPredefinedMailboxTitleResId = R.string.category_archived;
        } else if (mId == -3) {
            mPredefinedMailboxTitleResId = R.string.category_drafts;
        } else if (mId == -4) {
            mPredefinedMailboxTitleResId = R.string.category_sent;
        } else if (mId == -5) {
            mPredefinedMailboxTitleResId = R.string.category_junk;
        } else if (mId == -6) {
            mPredefinedMailboxTitleResId = R.string.category_trash;
        } else if (mId == STAR_ID) {
            mPredefinedMailboxTitleResId = R.string.category_star;
        } else if (mId == IMPORTANT_ID) {
            mPredefinedMailboxTitleResId = R.string.mailbox_important;
        }
    }

    @StringRes
    public int getPredefinedTitleId() {
        return mPredefinedMailboxTitleResId;
    }

    /**
     * The share-owner check comes first, so a shared own folder shows the share icon even when its
     * id is a predefined one.
     */
    @DrawableRes
    public int getMenuIconId() {
        int id = this.getId();
        if (isShareOwner()) {
            return R.drawable.menu_share;
        }

        if (INBOX.getId() == id) {
            return R.drawable.menu_inbox;
        } else if (ARCHIVED.getId() == id) {
            return R.drawable.menu_archived;
        } else if (DRAFTS.getId() == id) {
            return R.drawable.menu_drafts;
        } else if (SENT.getId() == id) {
            return R.drawable.menu_sendmail;
        } else if (JUNK.getId() == id) {
            return R.drawable.menu_junk;
        } else if (TRASH.getId() == id) {
            return R.drawable.menu_trash;
        } else if (STAR.getId() == id) {
            return R.drawable.menu_star;
        } else if (IMPORTANT.getId() == id) {
            return R.drawable.icon_important;
        } else {
            return R.drawable.menu_folder;
        }
     }

    private static final String BUNDLE_KEY_SERVER_ID = "server_id";
    private static final String BUNDLE_KEY_SERVER_PATH = "path";

    /**
     * Only id and path are stored; counts, ownership, permission and owner are lost.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt(BUNDLE_KEY_SERVER_ID, getId());
        b.putString(BUNDLE_KEY_SERVER_PATH, getPath());
        return b;
    }

    public static MailboxInfo fromBundle(Bundle bundle) {
        String path = bundle.getString(BUNDLE_KEY_SERVER_PATH);
        // Bundle.getInt returns 0 for a missing key, which is the root id. A missing path leaves
        // null, and the constructor's split then throws.
        int id = bundle.getInt(BUNDLE_KEY_SERVER_ID);
        return new MailboxInfo(id, path);
    }

    public int getId() {
        return mId;
    }

    public boolean isRoot() {
        return mId == 0;
    }

    /**
     * Covers -1 through -99, including STAR_ID and IMPORTANT_ID, but not the root or any share id.
     */
    public boolean isPredefined() {
        return mId < 0 && mId > -100;
    }

    public boolean isUserDefined() {
        return mId > 0;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName(Context context) {
        if (mPredefinedMailboxTitleResId != 0) {
            return context.getString(mPredefinedMailboxTitleResId);
        }
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    private boolean isFirstLevel() {
        // The share root counts as first level even if its path has several segments.
        return getPath().split(MAILBOX_SPLIT_REGEX).length == 1 || isShareRoot();
    }

    /**
     * Inclusive: a mailbox is the subtree root of itself. Adding the separator to both paths stops
     * "Work" from matching "Workshop", since "Workshop." does not start with "Work.".
     */
    public boolean isSubTreeRootOf(MailboxInfo mailbox) {
        if (isRoot()) {
            return true;
        } else {
            String p = getPath();
            String mp = mailbox.getPath();
            return (mp + MailboxInfo.MAILBOX_SEPARATOR).startsWith(p + MailboxInfo.MAILBOX_SEPARATOR);
        }
    }

    /**
     * True only when the other path has exactly one more segment and every segment before it
     * matches, e.g. "A.B" is the parent of "A.B.C" but not of "A.B.C.D".
     */
    public boolean isParentOf(MailboxInfo mailbox) {
        if (isRoot()) {
            return mailbox.isFirstLevel();
        } else {
            String p = getPath();
            String mp = mailbox.getPath();
            String[] path = p.split(MailboxInfo.MAILBOX_SPLIT_REGEX);
            String[] mPath = mp.split(MailboxInfo.MAILBOX_SPLIT_REGEX);
            if (path.length + 1 == mPath.length) {
                for (int i = 0; i < path.length; i++) {
                    if (!path[i].equals(mPath[i])) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean isAncestorOf(MailboxInfo mailbox) {
        // Inherits the inclusive test, so a mailbox is its own ancestor here.
        return isSubTreeRootOf(mailbox);
    }

    /**
     * Drops the leaf and the first fromLevel-1 segments, joining the rest with "/". For "A.B.C.D",
     * fromLevel 2 gives "B/C" and fromLevel 1 gives "A/B/C"; a path with fromLevel or fewer
     * segments gives "".
     */
    public String getParentPath(int fromLevel) {
        if (fromLevel < 1) {
            LogUtil.e(LOG_TAG, "fromLevel can't smaller than 1.");
            return "";
        }
        String[] mailboxes = mPath.split(MAILBOX_SPLIT_REGEX);
        if (mailboxes.length > fromLevel) {
            String[] parentMailboxes = new String[mailboxes.length - fromLevel];
            for (int i = fromLevel; i < mailboxes.length; i++) {
                // The index is shifted back by one because the loop starts at fromLevel but copies
                // from segment fromLevel-1.
                parentMailboxes[i - fromLevel] = mailboxes[i - 1];
            }
            return TextUtils.join("/", parentMailboxes);
        }
        return "";
    }

    public boolean isSubscribed() {
        return mSubscribed;
    }

    public boolean isReadOnly() {
        // Exact string match; any other permission value counts as writable.
        return mMyPermission.equals(MAILBOX_READ_ONLY);
    }

    public boolean isWithUnreadCount() {
        return mIsWithUnreadCount;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setIsSubscribed(boolean subscribed) {
        mSubscribed = subscribed;
    }

    public void setUnreadCount(int count) {
        mIsWithUnreadCount = false;
        mUnreadCount = count;
    }

    // multiple account
    public boolean isOwn() {
        // Predefined ids always count as own here, while the title setup reads the raw mIsOwn
        // flag.
        return mIsOwn || isPredefined();
    }

    public String getOwner() {
        return mOwner;
    }

    public String getMyPermission() {
        return mMyPermission;
    }

    public boolean isShare() {
        return mIsShare;
    }

    public boolean isShareRoot() {
        return mId == SHARE_BASE_ID;
    }

    public boolean isShareAccount() {
        return mId < SHARE_BASE_ID;
    }

    public void setIsOwn(boolean isOwn) {
        mIsOwn = isOwn;
    }

    private void setOwner(String owner) {
        // An empty owner falls back to the account of the current mail work environment.
        if (owner.isEmpty()) {
            mOwner = StatusManager.getMailWorkEnvironmentInstance().getAccount();
        } else {
            mOwner = owner;
        }
    }

    public void setMyPermission(String permission) {
        mMyPermission = permission;
    }

    public void setIsShare(boolean isShare) {
        mIsShare = isShare;
    }

    public boolean isShareOwner() {
        // Requires both own, using the widened isOwn above, and shared.
        return isOwn() && mIsShare;
    }
}
