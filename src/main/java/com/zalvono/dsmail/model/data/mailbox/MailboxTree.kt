/*
 * Builds and queries a tree of mailboxes under a root node, with a pseudo share node whose
 * children group mailboxes not owned by the user by sharer. constructTree turns MailboxInfo
 * records into nodes, adds the share groups, then attaches every remaining node under the root or
 * its share group in sorted path order. Each query method passes an EnumeratorFilter to a tree
 * walk, which decides per node whether the node is listed and whether the walk descends into its
 * children. Some walks start from the root, and others start from chosen nodes with their own
 * display level.
 */
package com.zalvono.dsmail.model.data.mailbox

import com.zalvono.dsmail.model.data.tree.AbstractTree
import com.zalvono.dsmail.model.data.tree.TreeNode
import com.zalvono.dsmail.util.LogUtil
import kotlin.math.min

/**
 * Tree of mailboxes, including pseudo nodes for the shared namespaces.
 */
class MailboxTree private constructor(rootNode: MailboxNode) : AbstractTree<MailboxNode>(rootNode) {
    /**
     * Binds the generic filter to MailboxNode, so the anonymous filters below can be written
     * without type arguments.
     */
    interface EnumeratorFilter : AbstractTree.EnumeratorFilter<MailboxNode>

    /**
     * Returns a new list of the root's children, so callers can change the list without changing
     * the tree.
     */
    val top: List<MailboxNode>
        get() = ArrayList(TreeNode.getChildren(root))

    override fun createNode(parent: MailboxNode, level: Int): MailboxNode {
        return MailboxNode(parent, level)
    }

    override fun enumerateAll(): List<MailboxNode> {
        return enumerateAll(false)
    }

    /**
     * @param isOnlySubscribed whether to enumerate only subscribed mailboxes
     */
    private fun enumerateAll(isOnlySubscribed: Boolean): List<MailboxNode> {
        // With isOnlySubscribed false, this filter accepts and expands every node.
        return enumerate(object : EnumeratorFilter {
            override fun isValidToEnumerate(treeNode: MailboxNode): Boolean {
                return !isOnlySubscribed || treeNode.isSubscribed
            }

            override fun isValidToExpand(treeNode: MailboxNode): Boolean {
                // When only subscribed mailboxes are wanted, only subscribed nodes are expanded
                val isSubscribedIfNeeded = !isOnlySubscribed || treeNode.isSubscribed
                return treeNode.isRoot() || isSubscribedIfNeeded
            }
        })
    }

    /**
     * Lists subscribed nodes for which node.isAncestorOf is true, while descending through
     * subscribed nodes. If expandableIds is given, node itself is expanded only when its id is in
     * the set, so the set can collapse it.
     */
    fun enumerateUnder(node: MailboxNode, expandableIds: Set<Int>? = null): List<MailboxNode> {
        return enumerate(object : EnumeratorFilter {
            override fun isValidToEnumerate(treeNode: MailboxNode): Boolean {
                return treeNode.isSubscribed && node.isAncestorOf(treeNode)
            }

            override fun isValidToExpand(treeNode: MailboxNode): Boolean {
                return treeNode.isRoot() || (treeNode.isSubscribed && (expandableIds == null || treeNode.id != node.id ||
                        expandableIds.contains(node.id)))
            }
        })
    }

    /**
     * Similar to enumerateUnder() but less strict to determine whether expanding a node or not.
     */
    fun enumerateUnderShareAccount(shareAccount: MailboxNode, expandableIds: Set<Int?>?): List<MailboxNode> {
        // Starts at shareAccount with level 1 and lists every subscribed node reached, however
        // deep.
        return enumerateWithVisibleLevel(object : EnumeratorFilter {
            override fun isValidToEnumerate(treeNode: MailboxNode): Boolean {
                return treeNode.isSubscribed
            }

            override fun isValidToExpand(treeNode: MailboxNode): Boolean {
                // No set means nothing is collapsed, so the whole share account is expanded.
                if (expandableIds == null) {
                    return true
                }

                // Only the direct children of shareAccount are checked against the set. For
                // example, with {12}, child 12 is expanded and child 13 is not, and anything under
                // 12 is always expanded.
                if (treeNode.getParentNode<MailboxNode>().id == shareAccount.id) {
                    return expandableIds.contains(treeNode.id)
                }

                // Since it is less strict, we don't need to check its children are collapsible
                // because we expand children from top to bottom.
                return true
            }
        }, shareAccount, 1)
    }

    /**
     * Lists nodes under the top-level mailboxes whose ids appear in startNodeList, in
     * startNodeList order, each walk starting at level 1. Ids with no matching top-level node are
     * skipped.
     */
    fun enumerateWithoutRoot(
        predefinedMailboxRule: PredefinedMailboxRule,
        startNodeList: List<MailboxNode>,
        filteredOutIdList: List<Int>,
        disabledIds: Set<Int> = emptySet(),
    ): List<MailboxNode> {
        val filter: EnumeratorFilter = object : EnumeratorFilter {
            override fun isValidToEnumerate(treeNode: MailboxNode): Boolean {
                val isFilteredOut = filteredOutIdList.contains(treeNode.id)
                // A node is disabled if its id is in disabledIds, or if it is predefined and the
                // rule does not enable its id.
                val isDisabled = disabledIds.contains(treeNode.id) || (treeNode.isPredefined &&
                        !predefinedMailboxRule.isEnabled(treeNode.id))
                if (treeNode.isRoot() || isFilteredOut) {
                    // Filtered out nodes and root node are required to be expanded to calculate sub-mailbox node count.
                    return false
                } else if (!isDisabled) {
                    // Enabled nodes are listed only when subscribed.
                    return treeNode.isSubscribed
                } else if (enumerateUnder(treeNode).size > 1) {
                    // Only add a disabled mailbox node which contains sub-mailboxes.
                    return true
                } else {
                    return false
                }
            }

            override fun isValidToExpand(treeNode: MailboxNode): Boolean {
                val isFilteredOut = filteredOutIdList.contains(treeNode.id)
                return if (treeNode.isRoot()) {
                    true
                } else if (treeNode.isPredefined) {
                    // Predefined nodes are descended into whenever the rule shows them at all,
                    // even when they are not subscribed.
                    predefinedMailboxRule.isToShow && !isFilteredOut
                } else {
                    treeNode.isSubscribed && !isFilteredOut
                }
            }
        }
        val topNodeList = TreeNode.getChildren(
            root
        )

        val matchedNodeList: MutableList<MailboxNode> = ArrayList()
        // Looks up each start node by id among the root's direct children, so deeper nodes in
        // startNodeList never match.
        for (node in startNodeList) {
            topNodeList.stream()
                .filter { mailboxNode -> mailboxNode.id == node.id }
                .findFirst().ifPresent { e -> matchedNodeList.add(e) }
        }

        val nodeList: MutableList<MailboxNode> = ArrayList()
        for (startNode in matchedNodeList) {
            nodeList.addAll(
                this.enumerate(filter, startNode, 1)
            )
        }

        return nodeList
    }

    /**
     * Enumerate mailbox nodes from a specified node downwards.
     *
     * @param start The start node. It is returned as well when the filter accepts it.
     * @param level The level given to the start node.
     */
    private fun enumerateWithVisibleLevel(
        filter: EnumeratorFilter, start: MailboxNode, level: Int
    ): List<MailboxNode> {
        val list = ArrayList<MailboxNode>()
        enumerateWithVisibleLevel(list, filter, start, level)
        return list
    }

    /**
     * The level increases only after the current node is listed, so unlisted nodes add no depth.
     * For example, if a start node at level 1 is not subscribed, its children are also given level
     * 1. If it is subscribed, it is listed at 1 and its children at 2.
     */
    private fun enumerateWithVisibleLevel(
        nodeList: MutableList<MailboxNode>, filter: EnumeratorFilter, current: MailboxNode, level: Int
    ) {
        // This method is recursive.
        var level = level
        if (filter.isValidToEnumerate(current)) {
            // Adds a new node built from current with the computed level, rather than current
            // itself.
            nodeList.add(MailboxNode(current, level))
            level++
        }

        if (filter.isValidToExpand(current)) {
            // Iterate over a copy of the child list.
            val children = ArrayList(TreeNode.getChildren(current))
            for (child in children) {
                enumerateWithVisibleLevel(nodeList, filter, child, level)
            }
        }
    }

    fun findMailbox(mailboxId: Int): MailboxNode? {
        // Walks the whole tree and keeps only a subscribed node with the exact id. An unsubscribed
        // or absent id gives null.
        val list = enumerate(object : EnumeratorFilter {
            override fun isValidToEnumerate(treeNode: MailboxNode): Boolean {
                return treeNode.isSubscribed && treeNode.id == mailboxId
            }

            override fun isValidToExpand(treeNode: MailboxNode): Boolean {
                return true
            }
        })

        return list.getOrNull(0)
    }

    /**
     * This method is applied to find a tree root of a mailbox node.
     */
    fun findRootMailbox(mailboxId: Int): MailboxNode? {
        // Only subscribed nodes go into the child-to-parent map, because the walk does not descend
        // into unsubscribed nodes.
        val nodeList = enumerateAll(true)
        val mailboxIdToParentIdMap = HashMap<Int, Int>()
        for (mailboxNode in nodeList) {
            val childId: Int = mailboxNode.id
            val parentId: Int = mailboxNode.getParentNode<MailboxNode>().id
            mailboxIdToParentIdMap[childId] = parentId
        }

        var parentId = mailboxId
        // A lookup result of 0, from a recorded parent id of 0 or an id missing from the map, ends
        // the climb.
        var grandParentId: Int = mailboxIdToParentIdMap.getOrDefault(parentId, 0)

        // For example, with the map {7→5, 5→3, 3→0}, the climb from 7 moves to 5 and then to 3,
        // stops when the next lookup gives 0, and returns findMailbox(3).
        while (grandParentId != 0 && mailboxIdToParentIdMap.containsKey(parentId)) {
            parentId = grandParentId
            grandParentId = mailboxIdToParentIdMap.getOrDefault(parentId, 0)
        }

        return findMailbox(parentId)
    }

    companion object {
        private const val LOG_TAG: String = "MailboxTree"

        fun constructDefaultTree(): MailboxTree {
            val root: MailboxNode = MailboxNode.Companion.createRootNode()
            return MailboxTree(root)
        }

        /**
         * The order matters: share groups are created first, so that appendDescendant can attach
         * shared mailboxes beneath them.
         */
        fun constructTree(mailboxInfoList: Collection<MailboxInfo>): MailboxTree {
            val nodeList: MutableList<MailboxNode> = ArrayList(mailboxInfoList.size)
            for (mailboxInfo in mailboxInfoList) {
                nodeList.add(MailboxNode(mailboxInfo))
            }

            val root: MailboxNode = MailboxNode.Companion.createRootNode()
            val shareNode: MailboxNode = appendPseudoShareNodes(root, nodeList)
            val restNodeList: MutableList<MailboxNode> = ArrayList(nodeList)
            root.appendChildren(root, restNodeList)
            appendDescendant(root, shareNode, restNodeList)
            // Nodes still in the list here could not be placed and are left out of the tree; only
            // an error is logged.
            if (restNodeList.size != 0) {
                LogUtil.e(LOG_TAG, "There are node rest after constructing a tree.")
            }

            return MailboxTree(root)
        }

        /**
         * Adds the share node under the root and one child per distinct sharer, then returns the
         * share node.
         */
        private fun appendPseudoShareNodes(root: MailboxNode, nodeList: List<MailboxNode>): MailboxNode {
            // Pseudo node holding the shared namespaces.
            val mailboxInfo = MailboxInfo(
                MailboxInfo.SHARE_BASE_ID,
                "synology_internal_shared_namespace"
            )
            val shareNode = MailboxNode(mailboxInfo)
            with(shareNode) {
                setParentNode<MailboxNode?>(root)
                root.addChild(this)
            }

            val shareSrcNodeList: MutableList<MailboxNode> = ArrayList()
            for (node in nodeList) {
                if (!node.isOwn) {
                    shareSrcNodeList.add(node)
                }
            }

            // Virtual ids of the shared namespaces count down from -101.
            var nextVirtualId = -101
            for (srcNode in shareSrcNodeList) {
                // The second path segment of a shared mailbox is taken as its sharer's name, and
                // each name gets only one group node.
                val sharerName = srcNode.getPathSegmentList().get(1)
                if (shareNode.containsChild(sharerName)) {
                    continue
                }

                // For example, sources whose sharers are b, a and b produce group b with id -101
                // and group a with id -102. The second b is skipped, so it does not use an id.
                val mailboxInfo = MailboxInfo(
                    nextVirtualId,
                    "synology_internal_shared_namespace" + "." + sharerName,
                    true,
                    srcNode.owner
                )

                val node = MailboxNode(mailboxInfo)
                node.setParentNode<MailboxNode?>(shareNode)
                shareNode.addChild(node)
                nextVirtualId--
            }

            shareNode.sortChildren()
            return shareNode
        }

        /**
         * Places nodes in sorted path order. Own nodes go under root. Shared nodes go under the
         * current share group while that group is an ancestor, and otherwise the index moves to
         * the next group. The index never moves back, so the groups must appear in the same order
         * as their mailboxes in the sorted list.
         */
        private fun appendDescendant(root: MailboxNode, shareNode: MailboxNode, restNodeList: MutableList<MailboxNode>) {
            sortMailboxList(restNodeList)
            val shareSrcNodeList = TreeNode.getChildren(shareNode)
            var shareSrcIndex = 0

            while (!restNodeList.isEmpty()) {
                val currentNode = restNodeList.get(0)
                if (currentNode.isOwn) {
                    currentNode.setParentNode<MailboxNode?>(root)
                    root.addChild(currentNode)
                    restNodeList.remove(currentNode)
                    currentNode.appendChildren(currentNode, restNodeList)
                } else if (shareSrcIndex < shareSrcNodeList.size) {
                    val updatedShareSrcNode = shareSrcNodeList.get(shareSrcIndex)
                    if (updatedShareSrcNode.isAncestorOf(currentNode)) {
                        currentNode.setParentNode<MailboxNode?>(updatedShareSrcNode)
                        updatedShareSrcNode.addChild(currentNode)
                        restNodeList.remove(currentNode)
                        currentNode.appendChildren(currentNode, restNodeList)
                    } else {
                        ++shareSrcIndex
                    }
                } else {
                    // Nothing further can be placed once all share groups are used, so the
                    // remaining nodes stay in the list.
                    break
                }
            }
        }

        /**
         * Compares paths segment by segment. The first differing segment decides the order, so [A,
         * C] comes before [B]. When one path is a prefix of the other, the shorter comes first, so
         * [A] comes before [A, B] and parents precede their children.
         */
        private fun sortMailboxList(mailboxNodeList: MutableList<MailboxNode>) {
            mailboxNodeList.sortWith { a: MailboxNode, b: MailboxNode ->
                val pathSegmentList1 = a.getPathSegmentList()
                val pathSegmentList2 = b.getPathSegmentList()
                val segmentCount = min(pathSegmentList1.size, pathSegmentList2.size)

                for (i in 0 until segmentCount) {
                    if (pathSegmentList1.get(i) != pathSegmentList2.get(i)) {
                        return@sortWith pathSegmentList1.get(i).compareTo(pathSegmentList2.get(i))
                    }
                }

                if (pathSegmentList1.size < pathSegmentList2.size) -1 else 1
            }
        }
    }
}
