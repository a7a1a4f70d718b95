package com.zalvono.dsmail.model.data.mailbox

import com.zalvono.dsmail.model.data.tree.TreeNode

/**
 * @property owner Owner of mailbox account
 */
class MailboxNode : TreeNode<MailboxInfo> {
    constructor(mailboxInfo: MailboxInfo, level: Int = 0) : super(mailboxInfo, level)


    companion object {
        fun createRootNode(): MailboxNode {
            // The root is fresh on each call because rootInfo builds a new MailboxInfo every time.
            return MailboxNode(MailboxInfo.rootInfo)
        }
    }

    constructor(mailboxNode: MailboxNode, level: Int): super(mailboxNode, level)

    val owner: String
        get() = nodeInfo.owner

    val name: String
        get() = nodeInfo.name

    override fun getShortName(): String = name

    /**
     * Get menu icon (drawable id) for mailbox node
     */

    val menuIconId: Int
        get() = nodeInfo.menuIconId

    /**
     * Check if mailbox node is share root
     */
    val isShareRoot: Boolean
        get() = nodeInfo.isShareRoot

    /**
     * Check if mailbox node is share account
     */
    val isShareAccount: Boolean
        get() = nodeInfo.isShareAccount

    /**
     * Check if mailbox node is own
     */
    val isOwn: Boolean
        get() = nodeInfo.isOwn

    /**
     * Check if mailbox node is shared
     */
    val isShare: Boolean
        get() = nodeInfo.isShare

    /**
     * Check if mailbox node is share owner
     */
    val isShareOwner: Boolean
        get() = nodeInfo.isShareOwner

    /**
     * Check mailbox node is predefined such as Inbox, Sent, Draft, etc
     */
    val isPredefined: Boolean
        get() = nodeInfo.isPredefined

    /**
     * Check if mailbox node is subscribed
     */
    val isSubscribed: Boolean
        get() = nodeInfo.isSubscribed

    /**
     * Check if this permission of mailbox node is read only
     */
    val isReadOnly: Boolean
        get() = nodeInfo.isReadOnly

    fun isAncestorOf(node: MailboxNode): Boolean {
        val mailboxInfo = node.nodeInfo
        return this.nodeInfo.isAncestorOf(mailboxInfo)
    }

    fun containsChild(name: String): Boolean {
        // Only the last path segment is compared. The cast throws if a child is not a MailboxNode.
        return children.any { (it as MailboxNode).name == name }
    }

    public override fun sortChildren() {
        sortChildren(this,
            Comparator<MailboxNode> { mailboxNode1, mailboxNode2 ->
                val node1IsPredefined = mailboxNode1.isPredefined
                val node2IsPredefined = mailboxNode2.isPredefined
                if (node1IsPredefined && node2IsPredefined) {
                    // Predefined mailboxes sort by descending id: Inbox (-1), Archived (-2),
                    // Drafts (-3), Sent, Junk, Trash, Scheduled (-7), then Star (-30). Ids lie in
                    // -99..-1, so the subtraction cannot overflow.
                    mailboxNode2.id - mailboxNode1.id
                } else if (node1IsPredefined) {
                    -1
                } else if (node2IsPredefined) {
                    1
                } else {
                    // Other mailboxes sort by case-sensitive name, so uppercase names come before
                    // lowercase ones.
                    mailboxNode1.name.compareTo(mailboxNode2.name)
                }
            })

    }

    override fun createRootNode(): MailboxNode {
        return Companion.createRootNode()
    }
}
