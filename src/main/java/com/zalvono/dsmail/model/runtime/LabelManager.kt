/*
 * Holds labels in memory in two forms: a LabelTree for hierarchical queries and an id-to-label map
 * for direct lookups, each guarded by its own monitor. updateLabelList rebuilds both from a new
 * list and then replaces the database copy, while loadLabelFromDb fills the caches from the
 * database without writing back. After every cache rebuild, a true value is posted through the
 * Handler to observableOnLabelChange subscribers.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import android.os.Handler
import com.zalvono.dsmail.model.data.label.Label
import com.zalvono.dsmail.model.data.label.LabelNode
import com.zalvono.dsmail.model.data.label.LabelTree
import com.zalvono.dsmail.model.data.tree.NodeInfo
import com.zalvono.dsmail.providers.label.LabelUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * construct a runtime to cache, manage Label list
 */
class LabelManager {

    private val mContext: Context
    private val mLabelTree: LabelTree
    /**
     * Tied to the looper of the constructing thread, so change events are delivered there.
     */
    private val mHandler = Handler()
    private val mSubjectOnLabelChange = PublishSubject.create<Boolean>()
    private val mLabelMap = HashMap<Int, Label>()

    val observableOnLabelChange: Observable<Boolean>
        get() = mSubjectOnLabelChange

    constructor(context: Context) {
        mContext = context
        mLabelTree = LabelTree.constructDefaultTree()
    }

    fun updateLabelList(labelList: List<Label>) {
        updateLabelListInCache(labelList)
        updateLabelListInDb(labelList)
    }

    /**
     * Replace cached label list in LabelManager
     */
    private fun updateLabelListInCache(labelList: Collection<Label>) {
        replaceLabelList(labelList)
        updateLabelMap(labelList)

        // Posted only after both the tree and the map have been replaced, so subscribers read
        // consistent data.
        mHandler.post { mSubjectOnLabelChange.onNext(true) }
    }

    /**
     * Synchronizes on the LabelTree instance only, not on LabelManager.
     */
    private fun replaceLabelList(labelList: Collection<Label>) {
        synchronized(mLabelTree) {
            // Hands the current tree's unread-count map to the incoming labels before the old tree
            // is replaced.
            NodeInfo.setNodeInfoListUnreadCountIfNecessary(labelList, mLabelTree.getCurrentUnreadCountMap())
        }
        // Built outside the lock, so readers are blocked only for the swap.
        val tree = LabelTree.constructTree(labelList)
        synchronized(mLabelTree) {
            mLabelTree.replaceTree(tree)
        }
    }

    private fun updateLabelMap(labelList: Collection<Label>) {
        // The map is filled without the lock and then swapped in under it, so lookups never see a
        // half-filled map. A duplicate id keeps the last label with that id in the list.
        val tmpLabelMap = HashMap<Int, Label>()

        for (label in labelList) {
            tmpLabelMap[label.id] = label
        }
        synchronized(mLabelMap) {
            mLabelMap.clear()
            mLabelMap.putAll(tmpLabelMap)
        }
    }

    /**
     * Replaces all labels stored in the db
     */
    private fun updateLabelListInDb(labelList: List<Label>) {
        LabelUtils.replaceAllLabels(mContext, labelList)
    }

    fun queryLabelNodeList(filteredOutIdList: List<Int> = listOf()): List<LabelNode> {
        synchronized(mLabelTree) {
            return mLabelTree.enumerateWithoutRoot(filteredOutIdList)
        }
    }

    fun querySlideMenuNodeList(slideMenuConfigManager: SlideMenuConfigManager): List<LabelNode> {
        synchronized(mLabelTree) {
            return mLabelTree.enumerateWithExpandNodes(slideMenuConfigManager.expandedLabelIds)
        }
    }

    fun queryLabelNode(labelId: Int): LabelNode? {
        synchronized(mLabelTree) {
            return mLabelTree.findLabel(labelId)
        }
    }

    fun queryLabel(labelId: Int): Label? {
        val labelNode = queryLabelNode(labelId)
        return if (null == labelNode) null else labelNode.nodeInfo
    }

    fun loadLabelFromDb() {
        updateLabelListInCache(LabelUtils.queryLabelList(mContext))
    }

    fun convertLabelIdListToNameList(labelIdList: List<Int>): List<String> {
        val labelNameList = ArrayList<String>(labelIdList.size)
        synchronized(mLabelMap) {
            for (labelId in labelIdList) {
                val label = mLabelMap[labelId]
                // An unknown id becomes a placeholder, so 42 gives "id=42". The output therefore
                // has the same length as the input.
                labelNameList.add(label?.shortName ?: "id=$labelId")
            }
        }

        return labelNameList
    }

    fun convertLabelIdListToLabelList(labelIdList: Collection<Int>): List<Label> {
        val labels = ArrayList<Label>()
        synchronized(mLabelMap) {
            for (labelId in labelIdList) {
                // Unknown ids are dropped, so the result can be shorter than the input.
                mLabelMap[labelId]?.let { labels.add(it) }
            }
        }

        return labels
    }

}
