package com.zalvono.dsmail.model.data.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree of mailboxes or labels. Enumerations return per-call copies of the nodes, each tagged
 * with its depth, not the live nodes.
 */
public abstract class AbstractTree<N extends TreeNode<?>> {

    public interface EnumeratorFilter<N extends TreeNode<?>> {
        boolean isValidToEnumerate(N treeNode);

        boolean isValidToExpand(N treeNode);
    }

    private N mRoot;

    public AbstractTree(N root) {
        mRoot = root;
    }

    public abstract List<N> enumerateAll();

    protected abstract N createNode(N parent, int level);

    public N getRoot() {
        return mRoot;
    }

    /**
     * Takes over the root of the new tree.
     */
    public void replaceTree(AbstractTree<N> newTree) {
        mRoot = newTree.mRoot;
    }

    /**
     * Unread counts of every node of the current tree, by id.
     */
    public Map<Integer, Integer> getCurrentUnreadCountMap() {
        Map<Integer, Integer> unreadCountMap = new HashMap<>();
        collectUnreadCount(unreadCountMap, mRoot);
        return unreadCountMap;
    }

    private void collectUnreadCount(Map<Integer, Integer> unreadCountMap, N node) {
        unreadCountMap.put(node.getId(), node.getUnreadCount());
        for (N child : TreeNode.getChildren(node)) {
            collectUnreadCount(unreadCountMap, child);
        }
    }

    protected List<N> enumerate(EnumeratorFilter<N> filter) {
        return enumerate(filter, mRoot, 0);
    }

    protected List<N> enumerate(EnumeratorFilter<N> filter, N startNode, int level) {
        List<N> result = new ArrayList<>();
        enumerateRecursively(result, filter, startNode, level);
        return result;
    }

    /**
     * Listing and expanding are decided separately, so a hidden node's children can still appear.
     */
    private void enumerateRecursively(List<N> result, EnumeratorFilter<N> filter, N node, int level) {
        if (filter.isValidToEnumerate(node)) {
            result.add(createNode(node, level));
        }
        if (filter.isValidToExpand(node)) {
            List<N> children = new ArrayList<>(TreeNode.getChildren(node));
            for (N child : children) {
                enumerateRecursively(result, filter, child, level + 1);
            }
        }
    }
}
