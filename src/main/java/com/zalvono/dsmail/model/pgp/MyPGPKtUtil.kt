/*
 * Shows a prompt asking the user for a PGP passphrase, using the shared alert builder and a
 * password layout. It passes the typed characters to onEnterPassphrase, or calls onCancel when the
 * dialog is cancelled.
 */
package com.zalvono.dsmail.model.pgp

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.alert.AlertUtil

object MyPGPKtUtil {

    fun showEnterPassPhaseDialog(
        context: Context,
        userInfo: String,
        onEnterPassphrase: (CharArray) -> Unit,
        onCancel: () -> Unit = {}
    ) {
        val msg = "${context.getString(R.string.enter_passphrase_desc)}\n$userInfo"
        AlertUtil.provideBuilder(context)
            .setTitle(R.string.enter_passphrase)
            .setMessage(msg)
            .setView(R.layout.dialog_enter_password)
            .setPositiveButton(R.string.str_ok) { dialogInterface, _ ->
                val dialog = (dialogInterface as? Dialog) ?: return@setPositiveButton
                // The field is looked up on the dialog shown on screen, because setView supplies
                // only a layout id. If the interface is not a Dialog, pressing OK does nothing.
                val passwordEditText: EditText = dialog.findViewById(R.id.syet_password)
                val password = passwordEditText.text.toString().toCharArray()
                onEnterPassphrase(password)
            }
            .setOnCancelListener {
                onCancel()
            }
            .show()
    }
}
