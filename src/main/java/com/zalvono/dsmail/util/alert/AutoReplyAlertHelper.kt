/*
 * Shows the auto-reply alert dialogs. Each function returns at once on a null context; otherwise
 * it takes a builder from AlertUtil.provideBuilder, sets a message and buttons, and shows it. The
 * subject and message notices offer only OK. The delete and duplicate-sender dialogs pass the
 * caller's listener to the positive button and add a Cancel that just closes.
 */
package com.zalvono.dsmail.util.alert

import android.content.Context
import android.content.DialogInterface

import com.zalvono.dsmail.R

object AutoReplyAlertHelper {
    fun showNoSubjectDialog(context: Context?) {
        if (context == null) return
        AlertUtil.provideBuilder(context)
                .setMessage(R.string.auto_reply_subject_required)
                .setPositiveButton(R.string.str_ok, null)
                .show()
    }

    fun showNoMessageDialog(context: Context?) {
        if (context == null) return
        AlertUtil.provideBuilder(context)
                .setMessage(R.string.auto_reply_content_required)
                .setPositiveButton(R.string.str_ok, null)
                .show()
    }

    /**
     * The listener defaults to null, and then Delete only closes the dialog, so the caller must
     * pass one for any deletion to happen.
     */
    fun showDeleteConfirmDialog(context: Context?, onPositiveButtonClick: DialogInterface.OnClickListener? = null) {
        if (context == null) return
        AlertUtil.provideBuilder(context)
                .setMessage(R.string.confirm_delete_this)
                .setPositiveButton(R.string.action_delete, onPositiveButtonClick)
                .setNegativeButton(R.string.str_cancel, null)
                .show()
    }

    fun showSenderDuplicatedDialog(context: Context?, duplicatedSender: String, onPositiveButtonClick: DialogInterface.OnClickListener? = null) {
        if (context == null) return
        AlertUtil.provideBuilder(context)
                .setMessage(context.getString(R.string.auto_reply_mail_already_exist, duplicatedSender))
                .setPositiveButton(R.string.str_ok, onPositiveButtonClick)
                .setNegativeButton(R.string.str_cancel, null)
                .show()
    }
}
