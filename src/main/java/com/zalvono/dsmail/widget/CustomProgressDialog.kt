/*
 * Wraps an AlertDialog builder to show a progress layout with a text message, set up through
 * chained setters before show. The setters either record the message and cancel flag, or pass
 * buttons and listeners to the shared builder. show inflates the layout, fills in the message,
 * then creates and displays the dialog. show, hide and dismiss all do nothing when the activity
 * fails isValidForDialog, and isShowing reports false until a dialog exists.
 */
package com.zalvono.dsmail.widget

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.zalvono.dsmail.R
import com.zalvono.dsmail.ext.isValidForDialog

/**
 * Instances come only from newInstance, since the constructor is private.
 */
class CustomProgressDialog private constructor(private val activity: Activity) {

    private val builder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.MailPlus_AlertDialog)
    private var dialog: AlertDialog? = null
    private var messageView: TextView? = null

    /**
     * Read only in show, so changing the message after show does not update a dialog already open.
     */
    private var message: String = ""
    private var cancelOnTouchOutside = true

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity): CustomProgressDialog {
            return CustomProgressDialog(activity)
        }
    }

    val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    fun show() {
        if (!activity.isValidForDialog()) {
            return
        }

        val view = View.inflate(activity, R.layout.dialog_progress, null)

        messageView = view.findViewById(R.id.message)
        messageView?.text = message
        builder.setView(view)

        // Each call to show builds a new dialog from the builder and replaces the reference to any
        // earlier one.
        dialog = builder.create().apply {
            setCanceledOnTouchOutside(cancelOnTouchOutside)
            show()
        }
    }

    fun hide() {
        if (activity.isValidForDialog()) {
            dialog?.hide()
        }
    }

    fun dismiss() {
        if (activity.isValidForDialog()) {
            dialog?.dismiss()
        }
    }

    /**
     * Writes the same message field as setMessage; no separate title is set.
     */
    fun setTitle(@StringRes msgRes: Int): CustomProgressDialog {
        message = activity.getString(msgRes)
        return this
    }

    fun setMessage(@StringRes msgRes: Int): CustomProgressDialog {
        message = activity.getString(msgRes)
        return this
    }

    fun setMessage(msg: String): CustomProgressDialog {
        message = msg
        return this
    }

    fun setPositiveButton(
        @StringRes textRes: Int,
        listener: DialogInterface.OnClickListener
    ): CustomProgressDialog {
        builder.setPositiveButton(textRes, listener)
        return this
    }

    fun setNegativeButton(
        @StringRes textRes: Int,
        listener: DialogInterface.OnClickListener
    ): CustomProgressDialog {
        builder.setNegativeButton(textRes, listener)
        return this
    }

    fun setPositiveButton(
        text: String,
        listener: DialogInterface.OnClickListener
    ): CustomProgressDialog {
        builder.setPositiveButton(text, listener)
        return this
    }

    fun setNegativeButton(
        text: String,
        listener: DialogInterface.OnClickListener
    ): CustomProgressDialog {
        builder.setNegativeButton(text, listener)
        return this
    }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener): CustomProgressDialog {
        builder.setOnCancelListener(listener)
        return this
    }

    fun setCancelable(enable: Boolean): CustomProgressDialog {
        builder.setCancelable(enable)
        // One flag controls both back-button cancel on the builder and outside-touch cancel, which
        // is applied in show.
        cancelOnTouchOutside = enable
        return this
    }
}
