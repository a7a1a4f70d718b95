/*
 * Asks for confirmation before a draft or unsaved changes are thrown away. In both dialogs discard
 * runs only from the positive button, and Cancel just closes.
 */
package com.zalvono.dsmail.util.alert

import android.app.Activity

import com.zalvono.dsmail.R

object DraftAlertUtil {

    @JvmStatic
    fun showAlertDiscardDraft(activity: Activity?, discard: () -> Unit) {
        AlertUtil.showAlert(activity) {
            it.setTitle(R.string.str_discard_draft_confirm_title)
            it.setMessage(R.string.str_discard_draft_confirm_content)
            it.setPositiveButton(R.string.action_delete) { _, _ -> discard() }
            it.setNegativeButton(R.string.str_cancel, null)
        }
    }

    fun showAlertDiscardChange(activity: Activity?, discard: () -> Unit) {
        AlertUtil.showAlert(activity) {
            it.setTitle(R.string.discard_change_confirm_title)
            it.setMessage(R.string.discard_change_confirm_content)
            it.setPositiveButton(R.string.str_discard) { _, _ -> discard() }
            it.setNegativeButton(R.string.str_cancel, null)
        }
    }
}
