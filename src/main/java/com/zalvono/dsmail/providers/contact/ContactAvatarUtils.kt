/*
 * Keeps one avatar file per contact in the directory from Common.getContactAvatarFilesDir and
 * shows it in a Fresco SimpleDraweeView. replaceAvatars and removeAvatars write or delete these
 * files, and getAvatar reads one back as a String. showContactAvatar sets a placeholder built from
 * the contact's name right away, then loads the stored string on Dispatchers.IO and hands it to
 * setImageURI on the main thread. The view's tag holds the contact id, so a late load for a
 * contact the view no longer shows is dropped.
 */
package com.zalvono.dsmail.providers.contact

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.contact.data.ContactAvatarData
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.util.ViewUtilities
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.util.ObjectFileUtilities
import com.zalvono.sylib.utilities.util.AvatarColorUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ContactAvatarUtils {
    private val LOG_TAG = ContactAvatarUtils::class.java.simpleName

    @Synchronized
    fun replaceAvatars(workEnvironment: WorkEnvironment, contactAvatarDataList: List<ContactAvatarData>) {
        Log.i(LOG_TAG, "saveContactAvatars")
        val size = contactAvatarDataList.size
        for (i in 0 until size) {
            val contactAvatarData = contactAvatarDataList[i]
            val contactId = contactAvatarData.id
            val avatar = contactAvatarData.photo
            val contactAvatarFile = getContactAvatarFile(workEnvironment, contactId)
            if (!avatar.isEmpty()) {
                ObjectFileUtilities.saveObjectToJsonFile(
                        contactAvatarFile, avatar, String::class.java)
            } else if (contactAvatarFile.exists()) {
                contactAvatarFile.delete()
            }
        }
    }

    @Synchronized
    fun removeAvatars(workEnvironment: WorkEnvironment, contactIds: List<Int>) {
        // Ids with no file are skipped, so a duplicate id does nothing the second time.
        contactIds.forEach { id ->
            val contactAvatarFile = getContactAvatarFile(workEnvironment, id)
            if (contactAvatarFile.exists()) {
                contactAvatarFile.delete()
            }
        }
    }

    @WorkerThread
    fun getAvatar(workEnvironment: WorkEnvironment, contactId: Int): String? {
        val contactAvatarFile = getContactAvatarFile(workEnvironment, contactId)
        if (!contactAvatarFile.exists()) {
            return null;
        }
        return ObjectFileUtilities.loadObjectByJsonFile(contactAvatarFile, String::class.java)
    }

    /**
     * With a null coroutineScope, only the placeholder and alpha are applied and no stored avatar
     * is loaded.
     */
    fun showContactAvatar(
            coroutineScope: CoroutineScope?,
            avatarView: SimpleDraweeView,
            contactInfoForAvatar: ContactInfoForAvatar,
            showAsTransparent: Boolean = false) {

        val mailWorkEnvironmentInstance = StatusManager.getMailWorkEnvironmentInstance()
        val context = mailWorkEnvironmentInstance.context
        val contactId = contactInfoForAvatar.contactId
        val primaryMail = contactInfoForAvatar.primaryMail
        // Requires the work environment to have a context; the !! throws otherwise.
        val color = getColor(primaryMail, context!!)
        val nameDrawable = ViewUtilities.getNameDrawable(contactInfoForAvatar.fullName, color)
        avatarView.hierarchy.setPlaceholderImage(nameDrawable)
        // The later checks compare against this tag; rebinding the view to another contact
        // overwrites it before the load finishes.
        avatarView.tag = contactId
        coroutineScope?.launch(Dispatchers.IO) {
            // Id 0 skips the file lookup and passes null to setImageURI, so the image the view
            // showed for a previous contact is not left behind.
            if (contactId == 0) {
                withContext(Dispatchers.Main) {
                    if (avatarView.tag == contactId) {
                        setAvatarURI(avatarView, null)
                    }
                }
                return@launch
            }
            val avatar = getAvatar(mailWorkEnvironmentInstance, contactId)
            // The view may have been rebound to another contact while loading
            if (avatarView.tag != contactId) {
                return@launch
            }
            setAvatarURI(avatarView, avatar)
        }

        // Set synchronously, so the dimming at 0.35 applies even while the load is still running.
        avatarView.alpha = if (showAsTransparent) 0.35f else 1.0f
    }

    private fun getContactAvatarFile(
            workEnvironment: WorkEnvironment,
            contactId: Int): File {
        val contactAvatarDir = Common.getContactAvatarFilesDir(workEnvironment)
        return File(contactAvatarDir, contactId.toString())
    }

    @WorkerThread
    private suspend fun setAvatarURI(avatarView: SimpleDraweeView, avatar: String?) = withContext(Dispatchers.Main) {
        avatarView.setImageURI(avatar)
    }

    /**
     * The signed-in account's own mail always gets current_account_color; other addresses get a
     * color from AvatarColorUtil.
     */
    fun getColor(mail: String?, context: Context): Int {
        return if (StatusManager.getAccountManagerInstance().isSelf(mail)) {
            ContextCompat.getColor(context, R.color.current_account_color)
        } else {
            AvatarColorUtil.getAvatarColor(mail, context)
        }
    }

    interface ContactInfoForAvatar {
        val contactId: Int
        val fullName: String
        val primaryMail: String?
    }
}
