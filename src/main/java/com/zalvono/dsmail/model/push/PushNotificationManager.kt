/*
 * Routes incoming push messages to calendar or mail handling, decrypting account payloads when a
 * stored key exists, and manages pairing, token updates and key exchange for each notification
 * package. A JSON string enters handleMessage, is parsed with Gson into PushNotificationVo, then
 * split on isFromCalendar. Each branch checks the account through PushRecordHelper before reading
 * content. Encrypted payloads go through getDecryptJsonData, which wraps decryptJsonData and
 * starts a key exchange work when the current account fails to decrypt. requestSasKeyExchange
 * returns a Completable that the callbacks of an asynchronous API work finish or fail.
 */
package com.zalvono.dsmail.model.push

import android.content.Context
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zalvono.dsmail.LaunchUtils
import com.zalvono.dsmail.model.calendar.notify.CalendarRemoteNotifyInfo
import com.zalvono.dsmail.model.data.newmail.NavigationMailInfo
import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.preference.PushPreferenceUtils
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.model.push.vos.CalendarNotificationContentVo
import com.zalvono.dsmail.model.push.vos.MailEventContentVo
import com.zalvono.dsmail.model.push.vos.PushNotificationVo
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.environment.MailWorkEnvironment
import com.zalvono.dsmail.model.work.sas.PersonalNotificationMobileUpdateWork
import com.zalvono.dsmail.model.work.sas.SasKeyExchangeApiWork
import com.zalvono.dsmail.model.work.sas.SasKeyExchangeWork
import com.zalvono.dsmail.net.vos.member.sas.SasEncryptVo
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.dsmail.util.time.TimeUtil
import com.zalvono.sylib.syapi.sns.SnsException
import com.zalvono.sylib.syapi.sns.SnsFlowHelper
import com.zalvono.sylib.syapi.sns.SnsPairInstance
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.work.SecureApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.SimpleWorkStatusHandler
import com.zalvono.sylibx.applog.core.SyLog
import com.zalvono.dsmail.model.data.exception.SodiumException
import com.zalvono.dsmail.util.SodiumUtil
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

/**
 * Handles received push notification messages (decrypting the content if necessary)
 * and passes them to the new mail and calendar notification managers.
 */
@Suppress("TooManyFunctions")
class PushNotificationManager(
    private val workEnvironment: MailWorkEnvironment
) {

    private val context: Context = workEnvironment.context
    private val gson = Gson()
    /**
     * One MySnsFlowHelper per NotificationType, built once at construction and keyed by
     * packageName; associate keeps the last entry if two types share a package name.
     */
    private val snsFlowHelperMap = NotificationType.entries
        .associate { it.packageName to MySnsFlowHelper(workEnvironment, it.packageName) }

    /**
     * Throws IllegalArgumentException for an unknown package, so the pairing methods and
     * requestSasKeyExchange can throw it in addition to SnsException.
     */
    private fun getSnsFlowHelper(packageName: String) =
        snsFlowHelperMap[packageName] ?: throw IllegalArgumentException("Invalid package name $packageName")

    /**
     * No cached copy is kept: every read goes to PushPreferenceUtils, so the stored registration
     * id is the only state.
     */
    var token: String
        get() = PushPreferenceUtils.getRegistrationId(context)
        set(token) {
            // The old value must be read before the write below, because the getter reads the same
            // preference.
            val previousToken = this.token
            // Setting the token already stored does nothing: no write and no update work.
            if (previousToken != token) {
                PushPreferenceUtils.setRegistrationId(context, token)
                if (previousToken.isNotEmpty()) { // only update the registrations when a previous token exists
                    doUpdateWork()
                }
            }
        }

    /**
     * Schedules one PersonalNotificationMobileUpdateWork per NotificationType and does not observe
     * their results.
     */
    private fun doUpdateWork() {
        for (notiType in NotificationType.entries) {
            val work = PersonalNotificationMobileUpdateWork(workEnvironment, notiType.packageName)
            CoroutineWorkExecutorFactory.generateWorkTask(work).execute()
        }
    }

    /******************************
     * Push Notification subscribe
     */
    @Throws(SnsException::class)
    fun tryToPair(packageName: String): SnsFlowHelper.PairResult {
        // packageName must match a NotificationType.packageName, or getSnsFlowHelper throws before
        // any pairing request.
        return getSnsFlowHelper(packageName).requestToPair()
    }

    @Throws(SnsException::class)
    fun tryToUnPair(packageName: String, isForDisablePlugin: Boolean): Boolean {
        return getSnsFlowHelper(packageName).requestToUnPair(isForDisablePlugin)
    }

    @Throws(SnsException::class)
    fun tryToUpdate(packageName: String): Boolean {
        return getSnsFlowHelper(packageName).requestToUpdate()
    }

    /******************************
     * Push Notification handle
     */
    fun handleMessage(jsonMessage: String?) {
        // A null message, malformed JSON or a null parse result drops the message after logging.
        val pushNotificationVo = convertToPushNotificationVo(jsonMessage)
        if (pushNotificationVo == null) {
            Log.e(LOG_TAG, "handle push notification message: pushNotificationVo is null.")
            return
        }

        // Messages without dsAccountId use the fixed id "old_sas_ds_account_id", which then goes
        // through the same account validity check as any other id.
        val dsAccountId = pushNotificationVo.dsAccountId ?: "old_sas_ds_account_id"
        if (pushNotificationVo.isFromCalendar) {
            handleCalendarMessage(pushNotificationVo, dsAccountId)
        } else {
            handleMailMessage(pushNotificationVo, dsAccountId)
        }
    }

    /**
     * Only JsonSyntaxException is caught here; Gson can also return null, for example for an empty
     * string, which the caller treats the same way.
     */
    private fun convertToPushNotificationVo(jsonMessage: String?): PushNotificationVo? {
        if (jsonMessage == null) {
            Log.e(LOG_TAG, "The jsonMessage is null")
            return null
        }
        return try {
            gson.fromJson(jsonMessage, PushNotificationVo::class.java)
        } catch (e: JsonSyntaxException) {
            Log.e(LOG_TAG, "handle push notification message: JsonSyntaxException", e)
            null
        }
    }

    private fun handleCalendarMessage(pushNotificationVo: PushNotificationVo, dsAccountId: String) {
        val packageName = NotificationType.CALENDAR.packageName
        // Pushes for an account that is not valid for the calendar package are ignored silently.
        if (!PushRecordHelper.isValidAccount(dsAccountId, packageName)) {
            return
        }

        val contentVo = gson.fromJson(pushNotificationVo.extraData.getContent(), CalendarNotificationContentVo::class.java)
        // Decryption is attempted only when the parsed content is non-null and
        // isEncryptedDataPlainText() is true; otherwise decryptedJsonData stays null.
        val decryptedJsonData = if (contentVo != null && contentVo.isEncryptedDataPlainText()) {
            getDecryptJsonData(pushNotificationVo.encryptedData, dsAccountId, packageName)
        } else null

        // Falls back to rawData both when decryption was skipped and when it failed.
        val jsonData = decryptedJsonData ?: pushNotificationVo.rawData
        val remoteNotifyInfo = CalendarRemoteNotifyInfo.fromVo(dsAccountId, jsonData!!, contentVo)
        // The built info is handed to the calendar notification manager held by StatusManager.
        StatusManager.getCalendarNotificationManagerInstance().handleRemoteNotifyInfo(remoteNotifyInfo)
    }

    private fun handleMailMessage(pushNotificationVo: PushNotificationVo, dsAccountId: String) {
        // Same account check as the calendar path, but against the mail package.
        if (!PushRecordHelper.isValidAccount(dsAccountId, NotificationType.MAIL.packageName)) {
            return
        }

        if (pushNotificationVo.isWithContent) {
            // Trigger notification
            handleNewMail(pushNotificationVo, dsAccountId)
        } else {
            // Only trigger sync
            handleMailRawData(pushNotificationVo, dsAccountId)
        }
    }

    private fun handleNewMail(pushNotificationVo: PushNotificationVo, dsAccountId: String) {
        val notificationType = NotificationType.MAIL

        // Without a launch record for the account, nothing is notified and no unread count is
        // stored.
        val record = LaunchUtils.getRecordForAccount(dsAccountId, context, notificationType.packageName) ?: return
        // The conversation mode read from the record selects both the matched criteria and the
        // unread count used below.
        val conversationMode = PreferenceUtilities.getUseConversationMode(record)
        val extraDataVo = pushNotificationVo.extraData
        val contentVo = gson.fromJson(extraDataVo.getContent(), MailEventContentVo::class.java)

        val newMailInfo = NavigationMailInfo.fromVo(contentVo!!)
        // If nothing matched in the current mode, the method returns before notifying or updating
        // the record; the log also reports the other mode's result.
        if (newMailInfo.getMatchedCriteria(conversationMode).isEmpty) {
            SyLog.i(
                "[push] MatchedCriteria with conversationMode: $conversationMode is empty. " +
                    "Another one is empty = ${newMailInfo.getMatchedCriteria(!conversationMode).isEmpty}"
            )
            return
        }

        // 1. fill in the decrypted content, falling back to the raw data as subject
        if (!contentVo.isWithPlainContent) {
            // Decryption runs only when the content is not plain. On failure the sender and
            // preview from contentVo stay as they are, and the subject becomes rawData.
            val decryptedJsonData: String? = getDecryptJsonData(pushNotificationVo.encryptedData, dsAccountId, notificationType.packageName)
            val isDecryptSuccess = updateNewMailInfoWithDecryptData(newMailInfo, decryptedJsonData)
            if (!isDecryptSuccess) {
                newMailInfo.subject = pushNotificationVo.rawData
            }
        }

        val newMailManager = StatusManager.getNewMailManagerInstance()
        // The unread count is read before the notification is added and is stored only after it.
        val unreadCount = contentVo.getUnreadCount(conversationMode)

        // 2. trigger new mail notification
        newMailManager.handleToAddNewMail(newMailInfo, dsAccountId)

        // 3. update push notification record
        PushRecordHelper.setUnreadCount(dsAccountId, conversationMode, unreadCount)
    }

    private fun handleMailRawData(pushNotificationVo: PushNotificationVo, dsAccountId: String) {
        // The variable holds the decrypted result, or null when there is no key, no data, or
        // decryption failed.
        val encryptJsonData: String? = getDecryptJsonData(
            pushNotificationVo.encryptedData,
            dsAccountId,
            NotificationType.MAIL.packageName
        )
        val actualJsonData = encryptJsonData ?: pushNotificationVo.rawData
        val newMailManager = StatusManager.getNewMailManagerInstance()
        // An empty string is passed when neither decrypted nor raw data exists, so the sync call
        // always receives a non-null value.
        newMailManager.handleToAddRawData(actualJsonData ?: "")
    }

    /**
     * Returns true only when the decrypted JSON parses to a non-null MailEventContentVo; in that
     * case sender, subject and preview are overwritten. Null input, a null parse result or
     * JsonSyntaxException all give false.
     */
    private fun updateNewMailInfoWithDecryptData(info: NavigationMailInfo, decryptedJsonData: String?): Boolean {
        decryptedJsonData?.let {
            try {
                val contentVo = gson.fromJson(it, MailEventContentVo::class.java)
                if (contentVo != null) {
                    info.setSender(contentVo.getSender())
                    info.subject = contentVo.getSubject()
                    info.bodyPreview = contentVo.getPreview()
                    return true
                } else Log.e(LOG_TAG, "decryptContentVo is null.")
            } catch (e: JsonSyntaxException) {
                Log.e(LOG_TAG, "decrypt push notification message: JsonSyntaxException.", e)
            }
        }
        return false
    }

    private fun getDecryptJsonData(encryptedData: String?, dsAccountId: String, packageName: String): String? {
        // A missing key also yields null here, so for the current account a key exchange is
        // triggered even when no decryption was attempted. The exchange runs asynchronously and
        // this message is not retried.
        val jsonData = decryptJsonData(encryptedData, dsAccountId, packageName)
        if (jsonData == null && PushRecordHelper.isCurrentAccount(dsAccountId)) {
            SyLog.e(
                "[$packageName Decrypt Notification] " +
                    "current account decrypt failed, trigger doSasKeyExchangeWork"
            )
            doSasKeyExchangeWork(packageName)
        }
        return jsonData
    }

    private fun decryptJsonData(encryptedData: String?, dsAccountId: String, packageName: String): String? {
        // get the decryption key first
        val decryptionKey = PushRecordHelper.getKey(dsAccountId, packageName)

        // check all the conditions and data
        SyLog.i("[$packageName Decrypt Notification] encryptedData = [$encryptedData]")
        // A missing key or missing payload returns null before any decoding.
        if (decryptionKey.isNullOrEmpty() || encryptedData.isNullOrEmpty()) {
            return null
        }

        // The payload is Base64 (NO_WRAP) text wrapping JSON that carries function, ciphertext and
        // nonce for SodiumUtil.
        val decodedData = Base64.decode(encryptedData.toByteArray(), Base64.NO_WRAP)
        val sasEncryptVo = gson.fromJson(String(decodedData), SasEncryptVo::class.java)
        try {
            return SodiumUtil.decryptNotification(sasEncryptVo.function, sasEncryptVo.ciphertext, sasEncryptVo.nonce, decryptionKey)
        } catch (e: SodiumException) {
            Log.e(LOG_TAG, "decrypt notification fail: ", e)
            SyLog.e("[$packageName Decrypt Notification] decrypt failed")
            // The previous-key attempt only logs whether that key would have worked; this method
            // still returns null afterwards.
            tryDecryptWithPreviousKey(sasEncryptVo, dsAccountId, packageName)
        }
        return null
    }

    private fun tryDecryptWithPreviousKey(sasEncryptVo: SasEncryptVo, dsAccountId: String, packageName: String) {
        val logPrefix = "[$packageName Decrypt Notification]"
        // Only the hashCode of the previous key is written to the logs, never the key itself.
        val previousKey = PushRecordHelper.getPreviousKey(dsAccountId, packageName)
        if (previousKey != null) {
            try {
                SodiumUtil.decryptNotification(sasEncryptVo.function, sasEncryptVo.ciphertext, sasEncryptVo.nonce, previousKey)
                // A success is logged together with the key change time and the current time.
                val keyChangedInfo = "(keyChangedTime = ${PushRecordHelper.getKeyChangedTime(packageName)}, now = ${TimeUtil.getCurrentTimeMillis()})"
                SyLog.i("$logPrefix decrypt with previous key (${previousKey.hashCode()}) success $keyChangedInfo")
                LogUtil.e(LOG_TAG, "decrypt $packageName notification with previous key success $keyChangedInfo")
            } catch (e: Exception) {
                SyLog.i("$logPrefix decrypt with previous key (${previousKey.hashCode()}) failed")
            }
        } else {
            SyLog.i("$logPrefix without previous key")
        }
    }

    private fun doSasKeyExchangeWork(packageName: String) {
        // Fire-and-forget: the outcome of this work is not observed here.
        val work = SasKeyExchangeWork(workEnvironment, packageName)
        CoroutineWorkExecutorFactory.generateWorkTask(work).execute()
    }

    fun requestSasKeyExchange(packageName: String): Completable {
        SyLog.i("[$packageName Key exchange] requestSasKeyExchange")

        // sometimes call this method when the account logout
        // so we have to make sure there is one account
        if (!HistoryUtils.isLoginDataValid(workEnvironment, false)) {
            // After logout the call fails immediately with an error Completable, and no key pair
            // or request is created.
            SyLog.e("[$packageName Key exchange] Account already removed")
            return Completable.error(RuntimeException("Account already removed"))
        }

        // The subject is returned before the work finishes. A CompletableSubject keeps its
        // terminal event, so a subscriber that arrives late still receives completion or the
        // error.
        val resultSubject = CompletableSubject.create()

        val snsPairInstance: SnsPairInstance
        try {
            // If the pair instance cannot be generated, the error is returned directly and no API
            // work is started.
            snsPairInstance = getSnsFlowHelper(packageName).generateSnsPairInstance()
        } catch (e: SnsException) {
            Log.e(LOG_TAG, "requestSasKeyExchange() failed: ", e)
            SyLog.e("[$packageName Key exchange] generate pair instance failed")
            return Completable.error(e)
        }
        // A fresh key pair is generated for every request and passed into SasKeyExchangeApiWork.
        val myKeyPair = SodiumUtil.generateKeyPair()

        // The handler maps an exception to onError and any result to onComplete; the returned
        // shareKey value itself is not used here.
        val sasKeyExchangeApiWorkStatusHandler = object : SimpleWorkStatusHandler<String>() {
            override fun onPostException(e: Exception) {
                Log.e(LOG_TAG, "requestSasKeyExchange() failed: ", e)
                val exceptionDetail = when (e) {
                    is WebApiErrorException -> "${e.javaClass.simpleName} ${e.webApiError.errorCode}"
                    else -> e.javaClass.simpleName
                }
                // For WebApiErrorException the log adds the web API error code; other exceptions
                // log only their class name.
                SyLog.e("[$packageName Key exchange] request of targetId ${snsPairInstance.targetId} failed $exceptionDetail")
                resultSubject.onError(e)
            }

            override fun onPostResult(shareKey: String?) {
                Log.d(LOG_TAG, "requestSasKeyExchange() success!")
                SyLog.i("[$packageName Key exchange] request of targetId ${snsPairInstance.targetId} success")
                resultSubject.onComplete()
            }
        }

        val sasKeyExchangeApiWork = SasKeyExchangeApiWork(workEnvironment, myKeyPair, snsPairInstance)
        // The exchange work runs wrapped in SecureApiRequestWork, and the handler receives the
        // outcome of that wrapped request.
        val encryptApiRequestWork = SecureApiRequestWork(workEnvironment, sasKeyExchangeApiWork)
        CoroutineWorkExecutorFactory.generateWorkTask(encryptApiRequestWork, sasKeyExchangeApiWorkStatusHandler).execute()
        return resultSubject
    }

    companion object {
        private const val LOG_TAG = "PushNotificationManager"
    }
}
