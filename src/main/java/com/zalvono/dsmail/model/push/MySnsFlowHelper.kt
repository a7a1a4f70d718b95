/*
 * Adapts the library SnsFlowHelper to this app's push records. The site and token come first from
 * the PushRecordHelper record for this environment and package, then from values kept in memory by
 * setTokenInfo while unpaired, and last from the superclass. Pairing and unpairing run under one
 * lock shared by every instance, and a successful pair is written back as a record. Unpairing
 * picks the narrowest scope the record allows. A cached target id is honoured only while the
 * current history record hashes to the value saved when that id was set.
 */
package com.zalvono.dsmail.model.push

import com.zalvono.dsmail.model.notification.NotificationType
import com.zalvono.dsmail.model.push.record.PushRecordHelper
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.loginlogout.HistoryUtils
import com.zalvono.sylib.syapi.sns.SnsClient
import com.zalvono.sylib.syapi.sns.SnsException
import com.zalvono.sylib.syapi.sns.SnsFlowHelper
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylibx.applog.core.SyLog

class MySnsFlowHelper(val workEnvironment: WorkEnvironment, private val packageName: String) :
    SnsFlowHelper(
        workEnvironment.context,
        packageName,
        NotificationType.MAIL.packageName
    ) {

    companion object {
        /**
         * Held in the companion, so pair and unpair calls from every instance and package are
         * serialized, not just those on one object.
         */
        private val PAIR_LOCK = Any()
        private const val ARG__TARGET_ID_KEEPER_RECORD = "target_id_keeper_record"
    }

    private val mySnsClient: MySnsClient = MySnsClient(workEnvironment)
    /**
     * Hold site and token received before a record exists, so that getSnsSite and getToken can
     * return them while requestToPair builds the record.
     */
    private var tempSnsSite: String? = null
    private var tempDsToken: String? = null

    override fun generateSnsClient(): SnsClient {
        return mySnsClient
    }

    @Throws(SnsException::class)
    override fun getSnsSite(): String {
        // With no address there is no per-environment record, so any valid site for the package is
        // used, or an empty string if there is none.
        if (workEnvironment.address == null) {
            return PushRecordHelper.getAnyValidSnsSite(packageName) ?: ""
        }
        return PushRecordHelper.getSnsSite(workEnvironment, packageName)
            ?: tempSnsSite
            ?: super.getSnsSite()
    }

    @Throws(SnsException::class)
    override fun getToken(): String {
        return PushRecordHelper.getDsToken(workEnvironment, packageName)
            ?: tempDsToken
            ?: super.getToken()
    }

    @Throws(SnsException::class)
    override fun requestToPair(): PairResult = synchronized(PAIR_LOCK) {
        // When login data is not valid, the superclass pairing is skipped and the call returns
        // PairFailed.
        val result = if (HistoryUtils.isLoginDataValid(workEnvironment, false)) super.requestToPair() else PairResult.PairFailed
        SyLog.i("[$packageName push api] requestToPair: $result")
        if (result.isPaired) {
            // Placeholder ids are stored when dsId or dsAccountId is null; site and token are read
            // back through the overrides above.
            PushRecordHelper.addRecord(
                workEnvironment,
                dsId ?: "old_sas_ds_id",
                dsAccountId ?: "old_sas_ds_account_id",
                getSnsSite(),
                getToken(),
                packageName
            )
        }
        result
    }

    @Throws(SnsException::class)
    fun requestToUnPair(isForDisablePlugin: Boolean): Boolean {
        synchronized(PAIR_LOCK) {
            // A missing record hash means there is nothing to unpair, and this is reported as
            // success.
            val recordHash = PushRecordHelper.getRecordHash(workEnvironment) ?: return true
            // If the record matches this package's account, only the local record is marked
            // unpaired and no request is made. If another package shares the same DS, only the
            // account is unpaired. Otherwise the whole DS is unpaired.
            return if (PushRecordHelper.isTargetPackageWithSameAccount(recordHash, packageName)) {
                PushRecordHelper.setRecordAsUnpaired(workEnvironment, packageName, isForDisablePlugin)
                SyLog.i("[$packageName push api] requestToUnPair: setRecordAsUnpaired ($recordHash), isForDisablePlugin = $isForDisablePlugin")
                true
            } else if (PushRecordHelper.isAnyPackageWithSameDS(recordHash, packageName)) {
                requestToUnPairAccount().also { isSuccess ->
                    SyLog.i("[$packageName push api] requestToUnPair: requestToUnPairAccount ($recordHash), isForDisablePlugin = $isForDisablePlugin isSuccess = $isSuccess")
                    // The local record changes only when the request succeeds; on false the record
                    // stays paired.
                    if (isSuccess) PushRecordHelper.setAccountAsUnpaired(workEnvironment, packageName, isForDisablePlugin)
                }
            } else {
                requestToUnPairDS().also { isSuccess ->
                    SyLog.i("[$packageName push api] requestToUnPair: requestToUnPairDS ($recordHash), isForDisablePlugin = $isForDisablePlugin isSuccess = $isSuccess")
                    if (isSuccess) PushRecordHelper.setDsAsUnpaired(workEnvironment, isForDisablePlugin)
                }
            }
        }
    }

    @Throws(SnsException::class)
    override fun requestToUpdate(): Boolean = super.requestToUpdate().also {
        SyLog.i("[$packageName push api] tryToUpdate")
    }

    override fun setTokenInfo(tokenInfo: PersonalNotificationTokenGetResponseVo) {
        super.setTokenInfo(tokenInfo)
        // When paired, the record is updated in place; otherwise the values wait in memory and are
        // lost with this instance.
        if (PushRecordHelper.isPaired(workEnvironment, packageName)) {
            PushRecordHelper.setTokenInfo(workEnvironment, tokenInfo.site, tokenInfo.token, packageName)
        } else {
            tempSnsSite = tokenInfo.site
            tempDsToken = tokenInfo.token
        }
    }

    override fun setTargetId(targetId: Long) {
        super.setTargetId(targetId)

        // A missing history record hashes to 0, the same value used as the default in
        // isCacheTargetIdKeeper.
        val recordHash = HistoryUtils.getHistoryRecord(workEnvironment)?.hashCode() ?: 0
        snsPreferences.edit().putInt(ARG__TARGET_ID_KEEPER_RECORD, recordHash).apply()

        SyLog.i("[$packageName push api] setTargetId $targetId to recordHash $recordHash")
        LogUtil.logMessage("[$packageName push api] setTargetId to recordHash $recordHash")
    }

    override fun getCacheTargetId(): Long? {
        // A target id cached under a different history record is hidden, so it is not reused for
        // another account.
        return if (isCacheTargetIdKeeper()) super.getCacheTargetId() else null
    }

    override fun isToClearTargetIdWhenUnPair(): Boolean {
        return isCacheTargetIdKeeper()
    }

    // The cached target id belongs to the current account only when the stored record hash matches.
    private fun isCacheTargetIdKeeper(): Boolean {
        val recordHash = HistoryUtils.getHistoryRecord(workEnvironment)?.hashCode() ?: 0
        // With no history record and nothing stored, both sides are 0, so this returns true.
        return recordHash == snsPreferences.getInt(ARG__TARGET_ID_KEEPER_RECORD, 0)
    }
}
