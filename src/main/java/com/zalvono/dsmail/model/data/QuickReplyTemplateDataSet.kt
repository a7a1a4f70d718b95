/*
 * Keeps an ordered, editable list of quick-reply texts, each paired with a numeric id used to tell
 * items apart. Gson writes only the texts: the ids and the next-id counter are transient, and
 * resetAllIds renumbers the items from 1. Every method that reads or changes the list locks on the
 * list itself, and new items take ids from a counter that only increases.
 */
package com.zalvono.dsmail.model.data

import com.google.gson.annotations.SerializedName

class QuickReplyTemplateDataSet @JvmOverloads constructor(templateList: List<String> = emptyList()) {

    @SerializedName("quick_reply_list")
    private val quickReplyTemplateItemList: ArrayList<QuickReplyTemplateItem>

    @Transient
    private var nextId: Int = DEFAULT_ID_FOR_FIRST_ITEM

    init {
        quickReplyTemplateItemList = ArrayList<QuickReplyTemplateItem>()

        // Example: constructing with ["a","b"] gives ids 1 and 2 and leaves nextId at 3.
        synchronized(quickReplyTemplateItemList) {
            for (s in templateList) {
                quickReplyTemplateItemList.add(generateItem(s))
            }
        }
    }

    private fun resetNextId() {
        nextId = DEFAULT_ID_FOR_FIRST_ITEM
    }

    /**
     * Items are numbered in their current list order starting at 1, and nextId ends one past the
     * last id. After a rebuild that bypasses init, such as Gson deserialization, this is the way
     * to assign ids.
     */
    fun resetAllIds() {
        synchronized(quickReplyTemplateItemList) {
            resetNextId()

            for (item in quickReplyTemplateItemList) {
                item.id = nextId++
            }
        }
    }

    /**
     * Only the texts are copied, into new items with fresh ids. The counter is not reset, so if
     * nextId is 5, two copied items get ids 5 and 6.
     */
    fun setDataSet(templateDateSet: QuickReplyTemplateDataSet) {
        synchronized(quickReplyTemplateItemList) {
            quickReplyTemplateItemList.clear()
            for (item in templateDateSet.quickReplyTemplateItemList) {
                quickReplyTemplateItemList.add(generateItem(item.content))
            }
        }
    }

    private fun generateItem(template: String): QuickReplyTemplateItem {
        // Callers hold the list lock, so nextId++ cannot hand out the same id twice. Ids freed by
        // removeItem are not reused.
        return QuickReplyTemplateItem(template, nextId++)
    }

    fun removeItem(position: Int): QuickReplyTemplateItem {
        synchronized(quickReplyTemplateItemList) {
            return quickReplyTemplateItemList.removeAt(position)
        }
    }

    fun prependItem(template: String) {
        synchronized(quickReplyTemplateItemList) {
            quickReplyTemplateItemList.add(0, generateItem(template))
        }
    }

    /**
     * toPosition is an index into the list after the removal. Example: [A,B,C] with moveItem(0, 2)
     * gives [B,C,A].
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        synchronized(quickReplyTemplateItemList) {
            val item = quickReplyTemplateItemList.removeAt(fromPosition)
            quickReplyTemplateItemList.add(toPosition, item)
        }
    }

    fun getItemCount(): Int {
        synchronized(quickReplyTemplateItemList) {
            return quickReplyTemplateItemList.size
        }
    }

    fun getItemAt(position: Int): QuickReplyTemplateItem {
        synchronized(quickReplyTemplateItemList) {
            return quickReplyTemplateItemList.get(position)
        }
    }

    fun getQuickReplyArray(): Array<String> {
        synchronized(quickReplyTemplateItemList) {
            // Returns a new array of the texts in list order, taken while the lock is held.
            return quickReplyTemplateItemList.map { it.content }.toTypedArray()
        }
    }

    fun getItemIdAt(position: Int): Int {
        return getItemAt(position).id
    }

    class QuickReplyTemplateItem {
        @SerializedName("quick_reply")
        var content: String=""

        @Transient
        var id: Int=0

        @Transient
        private var backupContent: String?=null

        constructor(content: String, id: Int) {
            this.content = content
            this.id = id
        }

        fun backupContent() {
            backupContent = content
        }

        /**
         * Does nothing if backupContent was never called, so content stays unchanged.
         */
        fun restoreFromBackup() {
            if (backupContent != null) {
                content = backupContent as String
            }
        }
    }

    companion object {
        private const val DEFAULT_ID_FOR_FIRST_ITEM = 1
    }
}
