/*
 * Keeps an in-memory mailbox tree and several lists built from it: top mailboxes for the
 * predefined ids, the remaining top mailboxes, and the children of the share root. It also keeps a
 * virtual-to-real mailbox id map in both directions. Loading from the database and caller-supplied
 * updates both go through updateMailboxTreeInCache, which replaces the tree, rebuilds the id maps
 * and lists, then posts a change event to subscribers on the Handler's thread. Each cached
 * collection is locked on itself, and public getters return copies.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import android.os.Handler
import android.util.ArrayMap
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.data.mailbox.MailboxNode
import com.zalvono.dsmail.model.data.mailbox.MailboxTree
import com.zalvono.dsmail.model.data.mailbox.VirtualMailboxInfo
import com.zalvono.dsmail.model.data.tree.NodeInfo
import com.zalvono.dsmail.model.data.tree.TreeNode
import com.zalvono.dsmail.providers.mailbox.MailboxUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class MailboxManager constructor(private val mContext: Context) {

    /**
     * Virtual id to real id. Lookups fall back to the id itself when no entry exists.
     */
    private val mVirtualToRealMailboxMap = HashMap<Int, Int>()
    /**
     * Inverse of the map above. If two virtual ids point at the same real id, the one iterated
     * last wins.
     */
    private val mRealToVirtualMailboxMap = HashMap<Int, Int>()
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the manager must
     * be created on a thread that has one. Change events are delivered there.
     */
    private val mHandler = Handler()

    // cache
    private val mTopMailboxForPredefinedMap =  ArrayMap<Int, MailboxNode>()
    private val mPredefinedTopMailboxList = ArrayList<MailboxNode>()
    /**
     * Top-level nodes other than the share root and the predefined top mailboxes, sorted by name
     * ignoring case.
     */
    private val mRestTopMailboxList = ArrayList<MailboxNode>()
    private val mTopShareMailboxList = ArrayList<MailboxNode>()

    /**
     * This instance is kept for the manager's lifetime and only its contents are replaced, so
     * references handed out by getMailboxTree stay current.
     */
    private val mMailboxTree = MailboxTree.constructDefaultTree()

    private val mPredefinedTopMailboxIdList: List<Int> get() = PREDEFINE_TOP_MAILBOX_ID_LIST

    /**
     * A PublishSubject replays nothing, so subscribers see only updates that happen after they
     * subscribe.
     */
    private val mSubjectOnMailboxChange = PublishSubject.create<Boolean>()

    fun loadMailboxTreeFromDb() {
        updateMailboxTreeInCache(MailboxUtils.queryMailboxList(mContext), MailboxUtils.queryVirtualMailboxInfoList(mContext))
    }

    private fun setVirtualMailboxInfoList(virtualMailboxInfoList: Collection<VirtualMailboxInfo>) {
        val virtualMailboxMap = HashMap<Int, Int>()
        for (info in virtualMailboxInfoList) {
            // For a duplicate virtualId, the later entry overwrites the earlier one.
            virtualMailboxMap[info.virtualId] = info.realId
        }
        this.setVirtualMailboxMap(virtualMailboxMap)
    }

    private fun setVirtualMailboxMap(virtualMailboxMap: Map<Int, Int>) {
        // The two maps are locked separately, so a reader may briefly see the new forward map
        // alongside the old reverse map.
        synchronized(mVirtualToRealMailboxMap) {
            mVirtualToRealMailboxMap.clear()
            mVirtualToRealMailboxMap.putAll(virtualMailboxMap)
        }
        // reverse mapping
        synchronized(mRealToVirtualMailboxMap) {
            mRealToVirtualMailboxMap.clear()
            for (e in virtualMailboxMap) {
                mRealToVirtualMailboxMap[e.value] = e.key
            }
        }
    }

    fun getRealMailboxId(virtualMailboxId: Int): Int {
        synchronized(mVirtualToRealMailboxMap) {
            // Example: with mapping {ARCHIVE_ID → 42}, passing ARCHIVE_ID returns 42. An unmapped
            // id such as 7 returns 7.
            return mVirtualToRealMailboxMap[virtualMailboxId] ?: virtualMailboxId
        }
    }

    fun isMapToArchive(mailboxId: Int): Boolean {
        // True both for the archive constant and for whatever real mailbox it is currently mapped
        // to.
        return mailboxId == MailboxInfo.ARCHIVE_ID || mailboxId == getRealMailboxId(MailboxInfo.ARCHIVE_ID)
    }

    private fun getTopMailboxNode(mailboxId: Int): MailboxNode? {
        return mMailboxTree.findRootMailbox(mailboxId)
    }

    fun updateMailboxInCacheAndDb(mailboxInfoList: Collection<MailboxInfo>,
                                  virtualMailboxInfoList: Collection<VirtualMailboxInfo>) {
        // The cache is updated before the database, so readers see the new tree even while the
        // write is still running.
        updateMailboxTreeInCache(mailboxInfoList, virtualMailboxInfoList)
        updateMailboxInfoListInDb(mailboxInfoList, virtualMailboxInfoList)
    }

    private fun updateMailboxTreeInCache(mailboxInfoList: Collection<MailboxInfo>,
                                         virtualMailboxes: Collection<VirtualMailboxInfo>) {

        // The current tree's unread counts are passed in before the tree is replaced, so they must
        // be read here while the old tree is still in place.
        NodeInfo.setNodeInfoListUnreadCountIfNecessary(mailboxInfoList,
                mMailboxTree.currentUnreadCountMap)
        val newTree = MailboxTree.constructTree(mailboxInfoList)
        synchronized(mMailboxTree) {
            mMailboxTree.replaceTree(newTree)
        }
        // A mutable copy, because updateVirtualMailboxInCache removes the predefined top mailboxes
        // from it.
        val topMailboxList = newTree.top.toMutableList()
        // Must follow replaceTree: getTopMailboxNode searches mMailboxTree, which now holds the
        // new nodes.
        updateVirtualMailboxInCache(virtualMailboxes, topMailboxList)


        // Only the first share root is split off. Any others stay in the rest list.
        val shareRoot = topMailboxList.firstOrNull { it.isShareRoot }
        if (shareRoot != null) {
            topMailboxList.remove(shareRoot)
        }
        synchronized(mRestTopMailboxList) {
            mRestTopMailboxList.clear()
            mRestTopMailboxList.addAll(topMailboxList)
            sortMailBoxList(mRestTopMailboxList)
        }

        synchronized(mTopShareMailboxList) {
            mTopShareMailboxList.clear()
            // Without a share root the share list ends up empty.
            mTopShareMailboxList.addAll(shareRoot?.let { TreeNode.getChildren(it) } ?: emptyList())
            sortMailBoxList(mTopShareMailboxList)
        }

        // The event is emitted on the Handler's thread, not on the thread that ran the update.
        mHandler.post {
            mSubjectOnMailboxChange.onNext(true)
        }
    }

    private fun updateVirtualMailboxInCache(virtualMailboxes: Collection<VirtualMailboxInfo>, restTopMailboxList: MutableList<MailboxNode>) {
        this.setVirtualMailboxInfoList(virtualMailboxes)

        val fetchedTopMailboxMap = ArrayMap<Int, MailboxNode>()

        val fetchedTopMailboxNodeList = ArrayList<MailboxNode>()
        // Order follows PREDEFINE_TOP_MAILBOX_ID_LIST, which sets the order of
        // mPredefinedTopMailboxList.
        val topRealMailboxIdToFetch = this.mPredefinedTopMailboxIdList
                .map { this@MailboxManager.getRealMailboxId(it) }
        // get top mailbox RealMailboxId
        for (id in topRealMailboxIdToFetch) {
            val top = this@MailboxManager.getTopMailboxNode(id)
            // Predefined ids with no node in the tree are skipped, so both the map and the list
            // may hold fewer than seven entries.
            if (top != null) {
                fetchedTopMailboxMap[id] = top
                fetchedTopMailboxNodeList.add(top)
            }
        }
        // update top mailbox map (id to mailbox node)
        val fetchedTopMailboxIdList = synchronized(mTopMailboxForPredefinedMap) {
            mTopMailboxForPredefinedMap.clear()
            mTopMailboxForPredefinedMap.putAll(fetchedTopMailboxMap)
            // Node ids are read back from the found nodes. A node's id can differ from the key it
            // was stored under.
            mTopMailboxForPredefinedMap.values.map { it.id }
        }

        synchronized(mPredefinedTopMailboxList) {
            mPredefinedTopMailboxList.clear()
            mPredefinedTopMailboxList.addAll(fetchedTopMailboxNodeList)
        }

        for (topMailboxId in fetchedTopMailboxIdList) {
            // Each predefined top node is removed from the rest list. Its isShare flag is first
            // copied onto the MailboxInfo returned by MailboxUtils.getPredefinedMailboxInfo for
            // that node id.
            val mailbox = restTopMailboxList.firstOrNull { it.id == topMailboxId }
            if (mailbox != null) {
                MailboxUtils.getPredefinedMailboxInfo(topMailboxId).isShare = mailbox.isShare
                restTopMailboxList.remove(mailbox)
            }
        }
    }

    private fun updateMailboxInfoListInDb(mailboxInfoList: Collection<MailboxInfo>,
                                          virtualMailboxInfoList: Collection<VirtualMailboxInfo>) {
        MailboxUtils.replaceAllMailboxes(mContext, mailboxInfoList, virtualMailboxInfoList)
    }

    fun getObservableOnMailboxChange(): Observable<Boolean> {
        return mSubjectOnMailboxChange
    }

    fun getMailboxTree(): MailboxTree {
        return mMailboxTree
    }

    fun queryMailbox(mailboxId: Int): MailboxInfo? {
        val mailboxNode = mMailboxTree.findMailbox(mailboxId)
        return mailboxNode?.nodeInfo
    }

    fun getPredefinedTopMailbox(mailboxId: Int): MailboxNode? {
        // Callers may pass a virtual id. It is translated first because the map is keyed by real
        // ids.
        val realMailboxId = getRealMailboxId(mailboxId)
        return synchronized(mTopMailboxForPredefinedMap) {
            mTopMailboxForPredefinedMap[realMailboxId]
        }
    }

    fun getPredefinedTopMailboxList(): List<MailboxNode> {
        return synchronized(mPredefinedTopMailboxList) {
            // A copy is returned so callers can iterate without holding the lock.
            ArrayList(mPredefinedTopMailboxList)
        }
    }

    fun querySlideMenuNodeListUnder(mailboxNode: MailboxNode, slideMenuConfigManager: SlideMenuConfigManager): List<MailboxNode> {
        val prefExpand = slideMenuConfigManager.expandedMailboxIds
        return mMailboxTree.enumerateUnder(mailboxNode, prefExpand)
    }

    fun getVisibleShareNodes(expandableIds: Set<Int>? = null): List<MailboxNode> {
        val list = mutableListOf<MailboxNode>()
        getShareTop().forEach { shareTopNode ->
            val shareGroup = mMailboxTree.enumerateUnderShareAccount(shareTopNode, expandableIds)
            // A share top whose enumeration yields only one node adds nothing to the result.
            if (shareGroup.size > 1) {
                list.addAll(shareGroup)
            }
        }
        return list
    }

    fun getRestTop(): List<MailboxNode> {
        return synchronized(mRestTopMailboxList) {
            ArrayList(mRestTopMailboxList)
        }
    }

    private fun getShareTop(): List<MailboxNode> {
        return synchronized(mTopShareMailboxList) {
            ArrayList(mTopShareMailboxList)
        }
    }

    fun computeMailboxName(mailboxId: Int, showWithId: Boolean = true): String {
        // An unknown id gives "id=5" for 5 when showWithId is set, and an empty string otherwise.
        val mailbox = queryMailbox(mailboxId) ?: return if (showWithId) "id=$mailboxId" else ""
        val hasMap = synchronized(mRealToVirtualMailboxMap) {
            // The virtual id that maps onto this real mailbox, if there is one.
            mRealToVirtualMailboxMap[mailboxId]
        }
        if (hasMap != null) {
            // The name hint is used only when that virtual id belongs to one of the predefined
            // mailboxes.
            val hintHasMap = PREDEFINE_TOP_MAILBOX_SET.firstOrNull { it.id == hasMap }
            if (hintHasMap != null) {
                val path = mailbox.path
                val displayName = mailbox.getDisplayName(mContext)
                val hintName = hintHasMap.getDisplayName(mContext)
                // Special name for Archive mailbox
                return if (PREDEFINED_MAILBOX_PATH__ARCHIVE.equals(path, true)
                        || PREDEFINED_MAILBOX_PATH__ARCHIVED.equals(path, true)) {
                    hintName
                } else {
                    "$hintName - $displayName"
                }
            }
        }
        return mailbox.getDisplayName(mContext)
    }

    fun computeAccountString(account: String): String {
        return account.split("\\").last().lowercase(Locale.getDefault())
    }

    companion object {

        private val PREDEFINED_MAILBOX_PATH__ARCHIVE = "archive"
        private val PREDEFINED_MAILBOX_PATH__ARCHIVED = "archived"


        /**
         * Iteration order here sets the order of the predefined top mailbox list.
         */
        val PREDEFINE_TOP_MAILBOX_ID_LIST: List<Int> = listOf(
            MailboxInfo.INBOX_ID,
            MailboxInfo.DRAFTS_ID,
            MailboxInfo.SCHEDULE_ID,
            MailboxInfo.SENT_ID,
            MailboxInfo.JUNK_ID,
            MailboxInfo.TRASH_ID,
            MailboxInfo.ARCHIVE_ID
        )

        // def order
        private val PREDEFINE_TOP_MAILBOX_SET: Set<MailboxInfo> = setOf(
            MailboxInfo.INBOX,
            MailboxInfo.DRAFTS,
            MailboxInfo.SCHEDULE,
            MailboxInfo.SENT,
            MailboxInfo.JUNK,
            MailboxInfo.TRASH,
            MailboxInfo.ARCHIVED
        )

        /**
         * Case-insensitive sort by node name. It sorts the given list in place.
         */
        fun sortMailBoxList(mailboxNodeList: MutableList<MailboxNode>) {
            mailboxNodeList.sortWith { o1, o2 -> o1.name.compareTo(o2.name, true) }
        }
    }
}
