package com.zalvono.dsmail.model.data.tree;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The item held by a tree node: a mailbox or a label. The path is split by the separator that the
 * subclass gives, and the node with id 0 is the root of a tree.
 */
public abstract class NodeInfo {
    private final int mId;
    private final String mPath;
    private boolean mIsWithUnreadCountFromRemote = false;
    private int mUnreadCount = 0;

    public NodeInfo(int id, String path) {
        mId = id;
        mPath = path;
    }

    /**
     * For each item whose unread count did not come from the server, takes the count that the
     * current tree holds for the same id. Ids not in the map keep their count.
     */
    public static void setNodeInfoListUnreadCountIfNecessary(Collection<? extends NodeInfo> nodeInfoList,
                                                            Map<Integer, Integer> unreadCountMap) {
        for (NodeInfo nodeInfo : nodeInfoList) {
            if (!nodeInfo.isWithUnreadCountFromRemote()) {
                Integer unreadCount = unreadCountMap.get(nodeInfo.getId());
                if (unreadCount != null) {
                    nodeInfo.setUnreadCount(unreadCount);
                }
            }
        }
    }

    public abstract String getPathSeparator();

    public abstract boolean isFirstLevel();

    public int getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public List<String> getPathSegmentList() {
        return new ArrayList<>(Arrays.asList(mPath.split(Pattern.quote(getPathSeparator()), -1)));
    }

    public boolean isRoot() {
        return mId == 0;
    }

    public boolean isWithUnreadCountFromRemote() {
        return mIsWithUnreadCountFromRemote;
    }

    public void setWithUnreadCountFromRemote(boolean isWithUnreadCountFromRemote) {
        mIsWithUnreadCountFromRemote = isWithUnreadCountFromRemote;
    }

    public int getUnreadCountValue() {
        return mUnreadCount;
    }

    public void setUnreadCountValue(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    /**
     * The root is the parent of every first-level item; other items must be exactly one segment
     * deeper with every leading segment equal.
     */
    public boolean isParentOf(NodeInfo nodeInfo) {
        if (isRoot()) {
            return nodeInfo.isFirstLevel();
        }
        List<String> segmentList = getPathSegmentList();
        List<String> childSegmentList = nodeInfo.getPathSegmentList();
        if (segmentList.size() + 1 != childSegmentList.size()) {
            return false;
        }
        return childSegmentList.subList(0, segmentList.size()).equals(segmentList);
    }

    /**
     * Drops the first fromLevel-1 segments and the last segment, then joins the rest with "/". For
     * "a.b.c.d" with fromLevel 2 this gives "b/c". It returns "" when the path has no more than
     * fromLevel segments.
     */
    public String getParentDisplayPath(int fromLevel) {
        if (fromLevel < 1) {
            return "";
        }
        List<String> segmentList = getPathSegmentList();
        if (segmentList.size() > fromLevel) {
            return TextUtils.join("/", segmentList.subList(fromLevel - 1, segmentList.size() - 1));
        }
        return "";
    }
}
