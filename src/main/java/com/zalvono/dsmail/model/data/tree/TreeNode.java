package com.zalvono.dsmail.model.data.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A node of a mailbox or label tree. Nodes listed by a tree are copies that share the item, the
 * parent and the children of the tree's node, with their own display level.
 */
public abstract class TreeNode<T extends NodeInfo> {
    private final T mNodeInfo;
    private final int mLevel;
    private TreeNode<?> mParentNode = null;
    private final List<TreeNode<T>> mChildren;

    public TreeNode(T nodeInfo, int level) {
        mNodeInfo = nodeInfo;
        mLevel = level;
        mChildren = new ArrayList<>();
    }

    public TreeNode(TreeNode<T> node, int level) {
        mNodeInfo = node.mNodeInfo;
        mLevel = level;
        mParentNode = node.mParentNode;
        mChildren = node.mChildren;
    }

    @SuppressWarnings("unchecked")
    public static <N extends TreeNode<?>> List<N> getChildren(N node) {
        return (List<N>) (List<?>) node.getChildren();
    }

    public abstract String getShortName();

    public abstract TreeNode<T> createRootNode();

    protected abstract void sortChildren();

    @SuppressWarnings("unchecked")
    protected <N extends TreeNode<?>> void sortChildren(N node, Comparator<N> comparator) {
        Collections.sort((List<N>) (List<?>) node.getChildren(), comparator);
    }

    /**
     * Moves every node of restNodeList whose parent is the given node under it, then does the same
     * for each new child. Nodes placed are removed from restNodeList; the children are sorted.
     */
    @SuppressWarnings("unchecked")
    public <N extends TreeNode<?>> void appendChildren(N parent, List<N> restNodeList) {
        List<N> notPlacedList = new ArrayList<>();
        for (N node : restNodeList) {
            if (parent.getNodeInfo().isParentOf(node.getNodeInfo())) {
                node.setParentNode(parent);
                ((TreeNode<NodeInfo>) parent).addChild((TreeNode<NodeInfo>) node);
            } else {
                notPlacedList.add(node);
            }
        }
        restNodeList.clear();
        restNodeList.addAll(notPlacedList);
        for (N child : getChildren(parent)) {
            child.appendChildren(child, restNodeList);
        }
        parent.sortChildren();
    }

    public T getNodeInfo() {
        return mNodeInfo;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getId() {
        return mNodeInfo.getId();
    }

    public String getPath() {
        return mNodeInfo.getPath();
    }

    public List<String> getPathSegmentList() {
        return mNodeInfo.getPathSegmentList();
    }

    public int getUnreadCount() {
        return mNodeInfo.getUnreadCount();
    }

    public boolean isRoot() {
        return mNodeInfo.isRoot();
    }

    public List<TreeNode<T>> getChildren() {
        return mChildren;
    }

    public void addChild(TreeNode<T> child) {
        mChildren.add(child);
    }

    @SuppressWarnings("unchecked")
    public <N extends TreeNode<?>> N getParentNode() {
        return (N) mParentNode;
    }

    public <N extends TreeNode<?>> void setParentNode(N parentNode) {
        mParentNode = parentNode;
    }

    /**
     * The path above this node that its display level leaves out, see
     * {@link NodeInfo#getParentDisplayPath(int)}. The level offset counts the levels that the tree
     * did not list.
     */
    public String getParentDisplayPath(int fromLevel) {
        int levelOffset = mLevel - fromLevel;
        return mNodeInfo.getParentDisplayPath(getPathSegmentList().size() - levelOffset);
    }
}
