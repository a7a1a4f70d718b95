/*
 * Inflates the composer popup menu on the given view and hides the mail encryption item unless
 * both the account's server and the local preference enable PGP. Item clicks go to the caller's
 * listener.
 */
package com.zalvono.dsmail.model.composer

import android.view.Menu
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.runtime.AccountManager
import com.zalvono.dsmail.model.runtime.PreferenceUtilities

class ComposerMoreMenuHelper(private val accountManager: AccountManager) {

    fun showMoreComposeOptions(targetView: View, onMenuItemClickListener: PopupMenu.OnMenuItemClickListener) {
        val popupMenu = PopupMenu(targetView.context, targetView).apply {
            menuInflater.inflate(R.menu.composer_pop_menu, menu)
        }
        // Visibility is set after inflation and before show, so the item is already hidden when
        // the menu appears.
        setupMenuItems(popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener)
        popupMenu.show()
    }

    private fun setupMenuItems(menu: Menu) {
        menu.apply {
            findItem(R.id.action_mail_encryption).isVisible = shouldShowMailEncrypt()
        }
    }

    private fun shouldShowMailEncrypt(): Boolean {
        val serverEnablePgp = accountManager.isServerEnablePgp
        val enablePgp = PreferenceUtilities.getEnablePgp()
        // Both flags must be true; if either is false, the item is hidden.
        return serverEnablePgp && enablePgp
    }
}
