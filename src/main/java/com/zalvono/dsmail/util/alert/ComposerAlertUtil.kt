/*
 * Shows the composer's error and confirmation dialogs through AlertUtil.showAlert, either from a
 * title and message or by filling the builder in a lambda. User choices reach the caller only
 * through callbacks such as finishComposition, onProceed, onAdd and onConfirm, which run only when
 * their button is pressed. Buttons with a null listener just close the dialog. Functions that need
 * a string from the activity first return early on a null activity, so nothing is shown.
 */
package com.zalvono.dsmail.util.alert

import android.app.Activity

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.StringUtil

object ComposerAlertUtil {

    fun showAlertWithoutContent(activity: Activity?, finishComposition : () -> Unit) {
        AlertUtil.showAlert(activity) { builder: AlertDialog.Builder ->
            builder.setMessage(R.string.no_network_connection)
            builder.setPositiveButton(R.string.str_ok) { _, _ -> finishComposition() }
            // Not cancelable, so back or an outside tap cannot skip finishComposition; the user
            // must press OK.
            builder.setCancelable(false)
        }
    }

    fun showAlertInvalidEmailFormat(activity: Activity?, invalidEmailList: List<EmailAddress>) {
        // The early return on a null activity comes before the message is built.
        val resError = activity?.getString(R.string.error_bademail) ?: return
        // Example: addresses a@x and b@y give the error text, a newline, then "a@x, b@y"; an empty
        // list leaves the error text followed by a bare newline.
        val errorMsg = resError + "\n" + invalidEmailList.joinToString(", ") { it.address }
        AlertUtil.showAlert(activity, R.string.error, errorMsg)
    }

    fun showAlertMailExceedSize(activity: Activity?, fromMail: String) {
        // The size lookup and conversion run before the null-activity check. The byte count
        // becomes readable unit text for the message's format argument.
        val strMaxMailSize = StatusManager.getAccountManagerInstance().getMaxMailSize(fromMail) // Bytes
        val readableSize = StringUtil.byteToUnitString(strMaxMailSize.toLong())
        val resError = activity?.getString(R.string.error_total_attachment_exceed_max_size, readableSize) ?: return
        AlertUtil.showAlert(activity, R.string.error, resError)
    }

    fun showAlertPgpLimitation(nullableActivity: Activity?,
                               onProceed: () -> Unit) {
        // With a null activity nothing is shown and onProceed is never called.
        nullableActivity?.let {
            AlertUtil.showAlert(it) { builder ->
                builder.setTitle(R.string.information)
                builder.setMessage(R.string.pgp_confirm_plain_and_not_for_attachment)
                builder.setPositiveButton(R.string.str_ok) { _, _ -> onProceed() }
                // "Don't remind" stores the preference first, then proceeds like OK; Cancel, on
                // the neutral button, proceeds with nothing.
                builder.setNegativeButton(R.string.dont_remind) { _, _ ->
                    PreferenceUtilities.setNotShowPgpLimitation()
                    onProceed()
                }
                builder.setNeutralButton(R.string.str_cancel, null)
            }
        }
    }

    /**
     * addMsg and notAddMsg are string resource ids used as the two button labels.
     */
    fun showAlertAddAttachmentForLeave(activity: Activity?, addMsg : Int, notAddMsg : Int,
                                       onAdd: () -> Unit, onFinally : () -> Unit) {
        AlertUtil.showAlert(activity) {
            it.setTitle(R.string.add_original_attachment_title)
            it.setMessage(R.string.add_original_attachment_content)
            // onFinally runs after either button, after onAdd on this one; closing the dialog any
            // other way runs neither callback.
            it.setPositiveButton(addMsg) { _, _ ->
                onAdd(); onFinally(); }
            it.setNeutralButton(notAddMsg) { _, _-> onFinally(); }
        }
    }

    fun showNoAttachmentAlert(activity: Activity?, onConfirm: () -> Unit) {
        AlertUtil.showAlert(activity) { builder: AlertDialog.Builder ->
            builder.setTitle(R.string.dialog_no_attachment_title)
            builder.setMessage(R.string.dialog_no_attachment_message)
            builder.setPositiveButton(R.string.action_send_directly) { _, _ -> onConfirm() }
            builder.setNegativeButton(R.string.str_cancel, null)
            // Not cancelable: the user must choose to send directly, which calls onConfirm, or
            // press Cancel.
            builder.setCancelable(false)
        }
    }

    fun showAlertWithError(activity: Activity?, @StringRes errorResId: Int) {
        AlertUtil.showAlert(activity, R.string.error, errorResId)
    }
}
