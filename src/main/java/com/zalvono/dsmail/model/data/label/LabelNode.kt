/*
 * Wraps a Label as a tree node: the names and background color are read from the wrapped Label,
 * the root node is built from Label.getRootInfo() at level 0, and children are ordered by short
 * name ignoring case.
 */
package com.zalvono.dsmail.model.data.label

import com.zalvono.dsmail.model.data.tree.TreeNode

class LabelNode : TreeNode<Label> {

    constructor(labelNode: LabelNode, level: Int) : super(labelNode, level)
    constructor(label: Label, level: Int = 0) : super(label, level)

    override fun createRootNode(): LabelNode {
        return Companion.createRootNode()
    }

    override fun getShortName(): String {
        return nodeInfo.shortName
    }

    fun getFullName(): String {
        return nodeInfo.fullName
    }

    val bgColor: Int
        get() = nodeInfo.bgColor

    /**
     * The comparison ignores case, so "apple" sorts before "Banana".
     */
    override fun sortChildren() {
        sortChildren(this) { node1, node2 ->
            node1.getShortName().compareTo(node2.getShortName(), ignoreCase = true)
        }
    }

    companion object {
        fun createRootNode(): LabelNode {
            return LabelNode(Label.getRootInfo(), 0)
        }
    }
}
