/*
 * Holds labels under a root node built from Label.getRootInfo() and lists them by passing filters
 * to the base enumerate. Each filter's first check decides whether a node is listed, and its
 * second check decides whether that node's children are visited. The listing methods differ only
 * in these two checks.
 */
package com.zalvono.dsmail.model.data.label

import com.zalvono.dsmail.model.data.tree.AbstractTree
import com.zalvono.dsmail.util.LogUtil

class LabelTree private constructor(rootNode: LabelNode) : AbstractTree<LabelNode>(rootNode) {

    interface EnumeratorFilter : AbstractTree.EnumeratorFilter<LabelNode>

    override fun enumerateAll(): List<LabelNode> {
        return enumerateAll(true)
    }

    private fun enumerateAll(withRoot: Boolean, filteredOutIdList: List<Int> = listOf()): List<LabelNode> {
        val filter = object : EnumeratorFilter {
            override fun isValidToEnumerate(treeNode: LabelNode): Boolean {
                // A filtered-out id fails both checks, so its whole subtree is dropped; for
                // example, filtering id 3 also hides the children of 3.
                return !filteredOutIdList.contains(treeNode.id) && (withRoot || !treeNode.isRoot)
            }

            override fun isValidToExpand(treeNode: LabelNode): Boolean {
                return !filteredOutIdList.contains(treeNode.id)
            }
        }
        return enumerate(filter)
    }

    fun enumerateWithoutRoot(filteredOutIdList: List<Int>): List<LabelNode> {
        return enumerateAll(false, filteredOutIdList)
    }

    fun enumerateWithExpandNodes(expandedTopIds: Set<Int>): List<LabelNode> {
        val filter = object : EnumeratorFilter {
            override fun isValidToEnumerate(treeNode: LabelNode): Boolean = !treeNode.isRoot

            override fun isValidToExpand(treeNode: LabelNode): Boolean {
                if (treeNode.isRoot) {
                    return true
                }
                // Only top-level labels are collapsible; deeper ones always expand
                return if (treeNode.getParentNode<LabelNode>().isRoot) {
                    expandedTopIds.contains(treeNode.id)
                } else true
            }
        }
        return enumerate(filter)
    }

    fun findLabel(labelId: Int): LabelNode? {
        val filter = object : EnumeratorFilter {
            override fun isValidToEnumerate(treeNode: LabelNode): Boolean = treeNode.id == labelId

            override fun isValidToExpand(treeNode: LabelNode): Boolean = true
        }
        // Every node is expanded, so the whole tree is searched; the first match is returned, or
        // null when no node has labelId.
        return enumerate(filter).getOrNull(0)
    }

    protected override fun createNode(parent: LabelNode, level: Int): LabelNode {
        return LabelNode(parent, level)
    }

    companion object {
        private const val LOG_TAG = "LabelTree"

        fun constructDefaultTree(): LabelTree {
            val rootNode: LabelNode = LabelNode.createRootNode()
            return LabelTree(rootNode)
        }

        fun constructTree(labelList: Collection<Label>): LabelTree {
            val rootNode: LabelNode = LabelNode.createRootNode()
            val labelNodes = labelList.map { LabelNode(it, 0) }.toMutableList()
            // appendChildren receives the mutable list, and any nodes still in it afterwards are
            // logged as an error; the tree is returned anyway.
            rootNode.appendChildren(rootNode, labelNodes)
            if (labelNodes.isNotEmpty()) {
                LogUtil.e(LOG_TAG, "There are node rest after constructing a tree.")
            }
            return LabelTree(rootNode)
        }
    }
}
