/*
 * Keeps an ordered list of quick-reply template items that Gson serializes under quick_reply_list,
 * and every read and edit holds that list's monitor. Each item has editable content and a backup
 * that is not serialized. setDataSet replaces the whole list with fresh items built from another
 * set's contents.
 */
package com.zalvono.dsmail.model.data

import com.google.gson.annotations.SerializedName

class QuickTemplateDataSet(templateList: List<String> = emptyList()) {

    @SerializedName("quick_reply_list")
    private val quickTemplateItemList = arrayListOf<QuickTemplateItem>()

    init {
        synchronized(quickTemplateItemList) {
            quickTemplateItemList.addAll(templateList.map(::generateItem))
        }
    }

    fun setDataSet(templateDateSet: QuickTemplateDataSet) {
        synchronized(quickTemplateItemList) {
            quickTemplateItemList.clear()
            // Only content is copied, so the new items start with no backup.
            quickTemplateItemList.addAll(templateDateSet.quickTemplateItemList
                    .map { generateItem(it.content) })
        }
    }

    private fun generateItem(template: String) = QuickTemplateItem(template)

    fun removeItem(position: Int) = synchronized(quickTemplateItemList) {  // return removed
        quickTemplateItemList.removeAt(position)
    }

    fun prependItem(template: String) = synchronized(quickTemplateItemList) {
        quickTemplateItemList.add(0, generateItem(template))
    }

    /**
     * toPosition is an index into the list after removal: in [A,B,C], moving 0 to 2 removes A to
     * give [B,C], then inserts it at 2, giving [B,C,A].
     */
    fun moveItem(fromPosition: Int, toPosition: Int) = synchronized(quickTemplateItemList) {
        quickTemplateItemList.run { add(toPosition, removeAt(fromPosition)) }
    }

    fun getItemCount() = synchronized(quickTemplateItemList) { quickTemplateItemList.size }

    fun getItemAt(position: Int) = synchronized(quickTemplateItemList) {
        quickTemplateItemList[position]
    }

    fun getQuickTemplateArray(): Array<String> = synchronized(quickTemplateItemList) {
        quickTemplateItemList.map(QuickTemplateItem::content).toTypedArray()
    }

    class QuickTemplateItem(@SerializedName("quick_reply") var content: String) {

        /**
         * Marked transient, so Gson leaves it out when serializing.
         */
        @Transient
        private var backupContent: String? = null

        fun backupContent() {
            backupContent = content
        }

        fun restoreFromBackup() {
            backupContent?.let { backup -> content = backup }
        }
    }
}
