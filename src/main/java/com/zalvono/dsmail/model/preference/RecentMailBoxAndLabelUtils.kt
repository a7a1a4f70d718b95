package com.zalvono.dsmail.model.preference

object RecentMailBoxAndLabelUtils {

    private const val MAX_NUMBER = 4
    private const val KEY_RECENT_MAILBOXES: String = "recent_mailboxes"
    private const val KEY_RECENT_LABELS = "recent_labels"

    /**
     * Puts the mailbox first in the recent list: new > old; the maximum is MAX_NUMBER
     */
    fun addRecentMoveToMailBox(mailboxId: Int) {
        getRecentMoveToMailBoxes().toMutableList().apply {
            // Removing first avoids duplicates; adding 7 to [3, 7, 5] gives [7, 3, 5].
            remove(mailboxId)
            add(0, mailboxId)
        }.take(MAX_NUMBER).apply {
            AccountPreferenceHelper.putList(KEY_RECENT_MAILBOXES, this)
        }
    }

    /**
     * Puts the labels first in the recent list: new > old; the maximum is MAX_NUMBER
     */
    fun addRecentApplyLabels(newLabels: List<Int>) {
        // Empty input leaves the stored list untouched.
        if (newLabels.isEmpty()) {
            return
        }
        getRecentApplyLabels().toMutableList().apply {
            // New labels keep their given order ahead of old ones, and the result is then trimmed.
            // For example, [1, 2] onto [3, 1, 4, 5] gives [1, 2, 3, 4].
            this.removeAll(newLabels)
            this.addAll(0, newLabels)
        }.take(MAX_NUMBER).apply {
            AccountPreferenceHelper.putList(KEY_RECENT_LABELS, this)
        }
    }

    /**
     * @return most recent applied: new > old; the maximum is MAX_NUMBER
     */
    fun getRecentMoveToMailBoxes(): List<Int> = AccountPreferenceHelper.getList(KEY_RECENT_MAILBOXES, Int::class.java)

    /**
     * @return most recent applied: new > old; the maximum is MAX_NUMBER
     */
    fun getRecentApplyLabels(): List<Int> = AccountPreferenceHelper.getList(KEY_RECENT_LABELS, Int::class.java)
}
