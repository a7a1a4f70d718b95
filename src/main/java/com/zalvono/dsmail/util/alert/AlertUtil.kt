package com.zalvono.dsmail.util.alert

import android.app.Activity
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.isValidForDialog

/**
 * The app's plain dialogs: one place builds them, so all alerts share the same look. A missing
 * context, or an activity that is finishing or gone, shows nothing.
 */
object AlertUtil {

    @JvmStatic
    fun provideBuilder(context: Context): AlertDialog.Builder {
        return AlertDialog.Builder(context)
    }

    /**
     * Lets the caller fill in the builder; the dialog is shown afterwards.
     */
    @JvmStatic
    fun showAlert(context: Context?, setup: (AlertDialog.Builder) -> Unit) {
        if (!canShow(context)) return
        val builder = provideBuilder(context!!)
        setup(builder)
        builder.show()
    }

    @JvmStatic
    fun showAlert(context: Context?, @StringRes messageId: Int) {
        showAlert(context) {
            it.setMessage(messageId)
            it.setPositiveButton(R.string.str_ok, null)
        }
    }

    @JvmStatic
    fun showAlert(context: Context?, @StringRes title: Int, @StringRes messageId: Int) {
        showAlert(context) {
            it.setTitle(title)
            it.setMessage(messageId)
            it.setPositiveButton(R.string.str_ok, null)
        }
    }

    /**
     * A null title shows the message alone.
     */
    @JvmStatic
    fun showAlert(context: Context?, @StringRes title: Int?, content: String?) {
        showAlert(context) {
            title?.let { titleId -> it.setTitle(titleId) }
            it.setMessage(content)
            it.setPositiveButton(R.string.str_ok, null)
        }
    }

    @JvmStatic
    fun showAlertForNoEditPermission(activity: Activity?) {
        showAlert(activity, R.string.error_no_edit_permission)
    }

    /**
     * The positive button runs the listener; the negative one only closes the dialog.
     */
    @JvmStatic
    fun showConfirm(
        context: Context?,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes confirm: Int,
        @StringRes cancel: Int,
        onClickPositiveListener: () -> Unit
    ) {
        showAlert(context) {
            it.setTitle(title)
            it.setMessage(message)
            it.setPositiveButton(confirm) { _, _ -> onClickPositiveListener() }
            it.setNegativeButton(cancel, null)
        }
    }

    /**
     * A null title shows the message alone.
     */
    @JvmStatic
    fun showConfirm(
        context: Context?,
        title: String?,
        @StringRes message: Int,
        @StringRes confirm: Int,
        @StringRes cancel: Int,
        onClickPositiveListener: () -> Unit
    ) {
        showAlert(context) {
            title?.let { text -> it.setTitle(text) }
            it.setMessage(message)
            it.setPositiveButton(confirm) { _, _ -> onClickPositiveListener() }
            it.setNegativeButton(cancel, null)
        }
    }

    /**
     * Asks before leaving an editor with unsaved changes; onDiscard runs only on confirm.
     */
    @JvmStatic
    fun showDiscardChangeConfirm(activity: Activity?, onDiscard: () -> Unit) {
        showAlert(activity) {
            it.setTitle(R.string.discard_change_confirm_title)
            it.setMessage(R.string.discard_change_confirm_content)
            it.setPositiveButton(R.string.str_discard) { _, _ -> onDiscard() }
            it.setNegativeButton(R.string.str_cancel, null)
        }
    }

    private fun canShow(context: Context?): Boolean {
        return when (context) {
            null -> false
            is Activity -> context.isValidForDialog()
            else -> true
        }
    }
}
