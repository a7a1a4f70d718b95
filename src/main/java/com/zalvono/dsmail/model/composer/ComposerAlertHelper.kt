/*
 * Builds and shows alert dialogs for the mail composer, all tied to the one Activity given at
 * construction. Each public method makes an AlertDialog with fixed title and message resources and
 * wires its buttons to callbacks the caller supplies. Error alerts all pass through the private
 * string overload of showAlertWithError. Every dialog reaches the screen only through showDialog,
 * so when that check fails nothing is shown and no callback runs.
 */
package com.zalvono.dsmail.model.composer

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.EmailAddress
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.Utilities
import com.zalvono.dsmail.util.isValidForDialog

class ComposerAlertHelper(private val activity: Activity) {

    fun showAlertInvalidEmailFormat(invalidEmailList: List<EmailAddress>) {
        // The addresses are joined with ", " on a new line after the error text; for addresses a
        // and b the message ends with "a, b".
        val list = invalidEmailList.map { it.getAddress() }
        showAlertWithError(activity.getString(R.string.error_bademail) + "\n" + TextUtils.join(", ", list))
    }

    fun showAlertAttachmentExceedSize() {
        // The account manager's maxMailSize is turned into a readable size string, which is
        // formatted into the message.
        val maxSizeString = Utilities.convertSizeToMeaningfulStringByBytes(
            StatusManager.getAccountManagerInstance().maxMailSize
        )
        showAlertWithError(
            activity.getString(R.string.error_total_attachment_exceed_max_size, maxSizeString)
        )
    }

    fun showAlertNoSubject(onProceed: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.alert_title_no_subject)
            .setMessage(R.string.confirm_send_no_subject_mail)
            .setPositiveButton(R.string.str_ok) { _, _ -> onProceed() }
            .setNegativeButton(R.string.str_cancel, null)
            .create()
        showDialog(dialog)
    }

    fun showAlertPgpLimitation(onProceed: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.information)
            .setMessage(R.string.pgp_confirm_plain_and_not_for_attachment)
            .setPositiveButton(R.string.str_ok) { _, _ -> onProceed() }
            .setNegativeButton(R.string.dont_remind) { _, _ ->
                PreferenceUtilities.setNotShowPgpLimitation(activity)
                onProceed()
            }
            .setNeutralButton(R.string.str_cancel, null)
            .create()
        showDialog(dialog)
    }

    /**
     * addMsg and notAddMsg are string resource ids for the two button labels.
     */
    fun showAlertAddAttachmentForLeave(addMsg: Int, notAddMsg: Int, onAdd: () -> Unit, onFinally: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.add_original_attachment_title)
            .setMessage(R.string.add_original_attachment_content)
            .setPositiveButton(addMsg) { _, _ ->
                onAdd()
                // onFinally runs after onAdd here and alone on the neutral button, so it runs once
                // whichever button is pressed.
                onFinally()
            }
            .setNeutralButton(notAddMsg) { _, _ -> onFinally() }
            .create()
        showDialog(dialog)
    }

    fun showAlertDiscardChange(discard: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.discard_change_confirm_title)
            .setMessage(R.string.discard_change_confirm_content)
            .setPositiveButton(R.string.str_discard) { _, _ -> discard() }
            .setNegativeButton(R.string.str_cancel, null)
            .create()
        showDialog(dialog)
    }

    fun showAlertDiscardDraft(discard: () -> Unit) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.str_discard_draft_confirm_title)
            .setMessage(R.string.str_discard_draft_confirm_content)
            .setPositiveButton(R.string.str_discard) { _, _ -> discard() }
            .setNegativeButton(R.string.str_cancel, null)
            .create()
        showDialog(dialog)
    }

    /**
     * Resolves the resource id to text and hands it to the private string overload.
     */
    fun showAlertWithError(errorResId: Int) {
        showAlertWithError(activity.getString(errorResId))
    }

    private fun showAlertWithError(errorMessage: String) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.error)
            .setMessage(errorMessage)
            .setPositiveButton(R.string.str_ok, null)
            .create()
        showDialog(dialog)
    }

    private fun showDialog(dialog: Dialog) {
        // When isValidForDialog returns false, the created dialog is dropped without being shown.
        if (activity.isValidForDialog()) {
            dialog.show()
        }
    }
}
