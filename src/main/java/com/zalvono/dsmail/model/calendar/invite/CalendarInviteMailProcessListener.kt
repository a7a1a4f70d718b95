/*
 * Turns the progress of an invite-mail send into UI feedback on the given activity. Processing
 * shows a progress dialog that the user cannot cancel and keeps a reference to it. Success shows a
 * short toast and then dismisses the dialog, and Fail only dismisses it. Each UI step is launched
 * in the activity's lifecycleScope, so it runs on the main thread and is dropped once the activity
 * is destroyed.
 */
package com.zalvono.dsmail.model.calendar.invite

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.zalvono.dsmail.R
import com.zalvono.dsmail.widget.CustomProgressDialog
import kotlinx.coroutines.launch

class CalendarInviteMailProcessListener(
    private val activity: ComponentActivity,
) {
    enum class State {
        Fail, Processing, Success,
    }

    /**
     * The dialog shown for Processing, kept so that finish can dismiss it later; it is null while
     * no dialog is showing.
     */
    private var dialog: CustomProgressDialog? = null

    fun onStateChanged(state: State) {
        when (state) {
            State.Fail -> {
                activity.lifecycleScope.launch { finish() }
            }

            State.Processing -> {
                activity.lifecycleScope.launch {
                    CustomProgressDialog.newInstance(activity).also {
                        it.setCancelable(false)
                        it.setMessage(R.string.sending)
                    }.also { it.show() }
                        .also { dialog = it }
                }
            }

            State.Success -> {
                activity.lifecycleScope.launch {
                    Toast.makeText(activity, R.string.send_message_success, Toast.LENGTH_SHORT)
                        .show()
                    finish()
                }
            }
        }
    }

    /**
     * Calling this again, or before any Processing, does nothing, because the reference is cleared
     * after each dismissal.
     */
    fun finish() {
        dialog?.dismiss()
        dialog = null
    }

}
