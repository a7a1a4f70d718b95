/*
 * Builds the on-disk layout for the mail app's cache, global settings files and per-account data,
 * and computes how many items to request on each sync. Per-account paths all come from an account
 * key made of server address, account name and scheme. Without a WorkEnvironment, HistoryRecord or
 * LoginData, the key comes from the current mail work environment in StatusManager. Most directory
 * getters call mkdirs before returning, so callers can write into them at once. The "List" methods
 * only scan existing account folders and create nothing.
 */
package com.zalvono.dsmail

import android.content.Context
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import java.io.File
import java.io.FileFilter

object Common {

    const val MAILPLUS_LOGIN_ALIAS = "mail"
    const val MAILPLUS_PACKAGE_NAME = "MailClient"

    /**
     * Delay in milliseconds, going by the name and value.
     */
    const val BACK_PRESS_DELAY = 2000
    /**
     * Number of items requested by the very first sync, when nothing is loaded yet.
     */
    const val COUNT_FOR_SYNC__FIRST_TIME = 80
    /**
     * Step by which later syncs grow the request.
     */
    private const val COUNT_FOR_SYNC__EACH_TIME = 40

    // database file
    private const val MESSAGE_DB_FILE_NAME = "synomessage.db"

    /**
     * Returns the next request size: 0 gives 80; otherwise round up to a multiple of 40 and add
     * one step. So 40 gives 80, 45 gives 120 and 80 gives 120.
     */
    fun computeNextCountForSync(currentCount: Int): Int {
        return if (currentCount == 0) {
            COUNT_FOR_SYNC__FIRST_TIME
        } else {
            // round up to the next step, then add one more step
            val times =
                currentCount / COUNT_FOR_SYNC__EACH_TIME + (if (currentCount % COUNT_FOR_SYNC__EACH_TIME > 0) 1 else 0) + 1
            times * COUNT_FOR_SYNC__EACH_TIME
        }
    }

    @JvmStatic
    fun getMessageDatabaseName(context: Context): String {
        // The database lives inside the current account's folder, so each account gets its own
        // message store.
        return File(getCurrentAccountFilesDir(context), MESSAGE_DB_FILE_NAME).path
    }

    //region directories
    @JvmStatic
    fun getCacheDir(context: Context): File {
        // mkdirs is a no-op when the folder already exists; it only matters if the app folder was
        // removed.
        val dir = context.getCacheDir()
        dir.mkdirs()
        return dir
    }

    fun getFilesDir(context: Context): File {
        val dir = context.getFilesDir()
        dir.mkdirs()
        return dir
    }

    /**
     * Creates the named subfolder under the cache dir, so callers get an existing folder.
     */
    private fun getSubCacheDir(context: Context, subFolderName: String): File {
        val dir = File(
            getCacheDir(context),
            subFolderName
        )
        dir.mkdirs()
        return dir
    }

    private fun getSubFilesDir(context: Context, subFolderName: String): File {
        val dir = File(
            getFilesDir(context),
            subFolderName
        )
        dir.mkdirs()
        return dir
    }

    @JvmStatic
    fun getCameraCacheDir(context: Context): File {
        return getSubCacheDir(context, "camera")
    }

    /**
     * Only the parent "sticker" folder is created; the returned per-category folder may not exist
     * yet.
     */
    fun getStickerFilesDir(context: Context, category: Int): File {
        val dir = File(
            getCurrentAccountFilesDir(context),
            "sticker"
        )
        dir.mkdirs()

        // The category number is used as the folder name, for example 3 gives sticker/3.
        return File(dir, category.toString())
    }

    @JvmStatic
    fun getLocalAttachmentFilesDir(context: Context): File {
        val dir = File(
            getCurrentAccountFilesDir(context),
            "localAttachment"
        )
        dir.mkdirs()

        return dir
    }

    fun getSmtpFilesDir(context: Context): File {
        val dir = File(
            getCurrentAccountFilesDir(context),
            "smtp"
        )
        dir.mkdirs()

        return dir
    }

    /**
     * Unlike the Context overloads, this uses the account of the given environment rather than the
     * current one.
     */
    fun getContactAvatarFilesDir(workEnvironment: WorkEnvironment): File {
        val accountFilesDir = getAccountFilesDir(workEnvironment)
        val dir = File(accountFilesDir, "contact_avatar")
        dir.mkdirs()
        return dir
    }

    /**
     * Lists only subfolders of account/, one for each account that has stored data.
     */
    private fun getAccountsDirList(context: Context): List<File> {
        val accountFiles =
            getAccountsFilesDir(context).listFiles(FileFilter { pathname -> pathname.isDirectory })
        // listFiles returns null when the folder can't be read, which becomes an empty list.
        return accountFiles?.asList() ?: emptyList()
    }

    private fun getAccountsFilesDir(context: Context): File {
        return getSubFilesDir(context, "account")
    }

    /**
     * Every per-account path goes through here, so each account folder sits under files/account/
     * and is created on demand.
     */
    private fun getAccountFilesDir(context: Context, accountPath: String): File {
        val accountsFilesDir = getAccountsFilesDir(context)
        val dir = File(accountsFilesDir, accountPath)
        dir.mkdirs()
        return dir
    }

    /**
     * Depends on StatusManager holding the current mail work environment.
     */
    private fun getCurrentAccountFilesDir(context: Context): File {
        return getAccountFilesDir(context, getAccountPath())
    }

    fun getAccountFilesDir(workEnvironment: WorkEnvironment): File {
        return getAccountFilesDir(workEnvironment.context, getAccountPath(workEnvironment))
    }

    /**
     * Lets code find a saved account's folder without switching to it, using the same key as an
     * active session.
     */
    fun getAccountFilesDir(context: Context, historyRecord: HistoryRecord): File {
        val address = historyRecord.userInputAddress
        val account = historyRecord.account
        val isHttps = historyRecord.isHttps
        return getAccountFilesDir(context, getAccountPath(address, account, isHttps))
    }

    /**
     * Builds the same key from login input, so the folder matches the one used after the login
     * succeeds.
     */
    fun getAccountFilesDir(context: Context, loginData: LoginData): File {
        val address = loginData.userInputAddress
        val account = loginData.account
        val isHttps = loginData.isHttps
        return getAccountFilesDir(context, getAccountPath(address, account, isHttps))
    }

    @JvmStatic
    fun getSearchHistoryFile(context: Context): File {
        return File(
            getCurrentAccountFilesDir(context),
            "search-history.json"
        )
    }

    fun getApiMapFile(context: Context): File {
        return getApiMapFile(getCurrentAccountFilesDir(context))
    }

    fun getApiMapFile(accountFilesDir: File): File {
        return File(accountFilesDir, "apiMap.json")
    }

    /**
     * Shared by all accounts, since it sits in the root files dir rather than an account folder.
     */
    @JvmStatic
    fun getSyncAction(context: Context): File {
        return File(
            getFilesDir(context),
            "sync_action.json"
        )
    }

    fun getQuickTemplateFile(context: Context): File {
        return File(
            getFilesDir(context),
            "quick-reply.json"
        )
    }

    @JvmStatic
    public fun getSlideMenuConfig(context: Context): File {
        return File(
            getFilesDir(context),
            "slidemenu.json"
        )
    }

    fun getReceivedAlarmMap(context: Context): File {
        return File(
            getFilesDir(context),
            "received_alarm.json"
        )
    }

    fun getAccountListFile(context: Context): File {
        return File(
            getCurrentAccountFilesDir(context),
            "account_list.json"
        )
    }

    fun getCalendarSync(context: Context): File {
        val dir = getCurrentAccountFilesDir(context)
        return File(
            dir,
            "calendar_sync.json"
        )
    }

    //endregion
    //region directories - messages
    @JvmStatic
    fun getMessagesRootDirList(context: Context): List<File> {
        // Does not create anything; accounts with no messages folder are skipped.
        return getAccountsDirList(context)
            .map { it -> getMessagesRootDir(it) }
            .filter { it -> it.exists() }
    }

    /**
     * Creates the current account's messages folder, which the per-message paths below build on.
     */
    private fun getMessagesRootDir(context: Context): File {
        val accountFilesDir = getCurrentAccountFilesDir(context)
        val dir = getMessagesRootDir(accountFilesDir)
        dir.mkdirs()
        return dir
    }

    fun getMessagesRootDir(accountDir: File): File {
        return File(accountDir, "messages")
    }

    @JvmStatic
    fun getMessageFilesDir(context: Context, messageId: Long): File {
        return File(getMessagesRootDir(context), messageId.toString())
    }

    @JvmStatic
    fun getInlineImageFilesDir(context: Context, messageId: Long): File {
        return File(getMessageFilesDir(context, messageId), "inline_images")
    }

    fun getAttachmentFilesDir(context: Context, messageId: Long): File {
        return File(getMessageFilesDir(context, messageId), "attachment")
    }

    //endregion
    //region directories - calendar
    fun getCalendarEventsRootDirList(context: Context): List<File> {
        // Like the messages list, this only returns calendar_events folders that already exist.
        return getAccountsDirList(context)
            .map { it -> getCalendarEventsRootDir(it) }
            .filter { it -> it.exists() }
    }

    private fun getCalendarEventsRootDir(context: Context): File {
        val accountFilesDir = getCurrentAccountFilesDir(context)
        val dir = getCalendarEventsRootDir(accountFilesDir)
        dir.mkdirs()
        return dir
    }

    private fun getCalendarEventsRootDir(accountDir: File): File {
        return File(accountDir, "calendar_events")
    }

    /**
     * Returns calendar_events/calendar_attachments for each account where that folder exists.
     */
    fun getCalendarAttachmentRootDirList(context: Context): List<File> {
        return getAccountsDirList(context)
            .map { it -> getCalendarEventsRootDir(it) }
            .map { it -> getCalendarAttachmentsDir(it) }
            .filter { it -> it.exists() }
    }

    private fun getCalendarAttachmentsDir(calendarEventsRootDir: File): File {
        return File(calendarEventsRootDir, "calendar_attachments")
    }

    /**
     * Creates calendar_events for the current account, but not the attachments folder or the named
     * subfolder.
     */
    @JvmStatic
    fun getCalendarAttachmentDir(context: Context, attachmentDirName: String): File {
        val calendarEventsRootDir = getCalendarEventsRootDir(context)
        val calendarAttachmentsDir = getCalendarAttachmentsDir(calendarEventsRootDir)
        return File(calendarAttachmentsDir, attachmentDirName)
    }
    //endregion

    //region account path
    @JvmStatic
    fun getAccountPath(): String {
        return getAccountPath(StatusManager.getMailWorkEnvironmentInstance() as WorkEnvironment)
    }

    private fun getAccountPath(workEnvironment: WorkEnvironment): String {
        val address = workEnvironment.address
        val account = workEnvironment.account
        val useHttps = workEnvironment.useHttps()
        return getAccountPath(address, account, useHttps)
    }

    /**
     * Joins the parts with underscores and turns "/" into "#" so the key is one path segment;
     * "a/b", "u", true gives "a#b_u_https".
     */
    fun getAccountPath(address: String, account: String, useHttps: Boolean): String {
        return (address + "_" + account + "_" + (if (useHttps) "https" else "http")).replace("/", "#")
    }
    //endregion

}
