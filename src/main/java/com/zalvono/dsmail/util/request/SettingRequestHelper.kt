/*
 * Starts settings-related works through CoroutineWorkExecutorFactory with the mail WorkEnvironment
 * taken from StatusManager. SMTP signature listing is serialized on a single-thread executor, and
 * quota fetches go to a cached pool. PGP key listing and the new-mail notification list and set
 * requests use the task's default execute(). A quota fetch is started only when
 * MailPlusServerInfoManager reports that user quota is supported.
 */
package com.zalvono.dsmail.util.request

import com.zalvono.dsmail.model.data.datasource.DataSourceConfigItem
import com.zalvono.dsmail.model.data.newmail.NewMailSourceConfig
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.dsmail.model.work.MailClientInfoGetQuotaInfoWork
import com.zalvono.dsmail.model.work.SettingNotificationListWork
import com.zalvono.dsmail.model.work.SettingNotificationSetWork
import com.zalvono.dsmail.model.work.SettingSmtpSignatureListComplexWork
import com.zalvono.dsmail.model.work.pgp.PgpKeyListWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import com.zalvono.sylib.syapi.webapi.work.executor.CoroutineWorkExecutorFactory
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler
import java.util.concurrent.Executors

object SettingRequestHelper {
    /**
     * Having one thread means SMTP signature list requests run one after another in submission
     * order.
     */
    private val SETTINGS_EXECUTOR = Executors.newSingleThreadExecutor()

    /**
     * Quota requests share a cached pool whose idle threads end on their own.
     */
    private val QUOTA_EXECUTOR = Executors.newCachedThreadPool()

    private val workEnvironment: WorkEnvironment
        get() = StatusManager.getMailWorkEnvironmentInstance()

    fun requestToFetchQuotaInfo() {
        // When the server lacks user quota support, this returns without starting any work or
        // notifying anyone.
        if (!MailPlusServerInfoManager.isSupportUserQuota) return
        // Quota requests run on QUOTA_EXECUTOR. They are therefore not
        // serialized with each other or with SETTINGS_EXECUTOR.
        CoroutineWorkExecutorFactory
                .generateWorkTask(MailClientInfoGetQuotaInfoWork<Unit>(StatusManager.getMailWorkEnvironmentInstance()))
                .executeOnExecutor(QUOTA_EXECUTOR)
    }

    fun requestToListSmtp(workStatusHandler: WorkStatusHandler<Unit>?) {
        CoroutineWorkExecutorFactory.generateWorkTask(SettingSmtpSignatureListComplexWork(workEnvironment), workStatusHandler).executeOnExecutor(SETTINGS_EXECUTOR)
    }

    fun requestToListPgp(workStatusHandler: WorkStatusHandler<Unit>?) {
        CoroutineWorkExecutorFactory
                .generateWorkTask(PgpKeyListWork(workEnvironment), workStatusHandler).execute()
    }

    fun requestToListNewMailConfig(requestStatusHandler: WorkStatusHandler<NewMailSourceConfig>) {
        CoroutineWorkExecutorFactory
                .generateWorkTask(SettingNotificationListWork(workEnvironment), requestStatusHandler).execute()
    }

    /**
     * Only the changed items are sent, and the handler receives Unit on success.
     */
    fun requestToSetNewMailConfig(changedItemList: List<DataSourceConfigItem>,
                                  workStatusHandler: WorkStatusHandler<Unit>) {
        CoroutineWorkExecutorFactory
                .generateWorkTask(SettingNotificationSetWork(workEnvironment, changedItemList), workStatusHandler).execute()
    }
}
