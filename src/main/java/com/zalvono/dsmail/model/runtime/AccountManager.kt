/*
 * Keeps per-account mail settings: size limits per sender domain, storage quota, SMTP identities
 * and a set of server feature flags. Most flags are read and written straight through
 * AccountPreferenceHelper. Usage limits, quota and SMTP settings are cached in fields and also
 * saved, and the SMTP accounts are stored through SmtpUtils. init loads the cached fields from
 * storage, so it must run before their getters return saved values. Quota changes go to a
 * BehaviorSubject that is observed on the Android main thread, and full-text-search state is sent
 * to registered observers by init and setMailClientInfo.
 */
package com.zalvono.dsmail.model.runtime

import android.content.Context
import android.text.util.Rfc822Token
import com.zalvono.dsmail.model.attachment.data.UsageLimit
import com.zalvono.dsmail.model.data.MailClientInfo
import com.zalvono.dsmail.model.data.MailClientQuotaInfo
import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.model.data.address.EmailAddress
import com.zalvono.dsmail.model.preference.AccountPreferenceHelper
import com.zalvono.dsmail.providers.SmtpUtils
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.min

@Suppress("MemberVisibilityCanBePrivate")
class AccountManager(private val mContext: Context) {

    private var mUsageLimitList: List<UsageLimit> = emptyList()

    private var mMailClientQuotaInfo: MailClientQuotaInfo = MailClientQuotaInfo.zero
    private var mSettingSmtp: SettingSmtp = SettingSmtp()

    /**
     * Observers are notified in registration order. If an observer is registered twice it is
     * notified twice, and one unregister call removes only its first copy.
     */
    private val mOnConfigChangeObserverList = ArrayList<OnConfigChangeObserver>()
    /**
     * Starts with the zero quota so that each subscriber gets a value at once, and it replays the
     * latest quota to later subscribers.
     */
    private val mSubjectQuotaInfo: BehaviorSubject<MailClientQuotaInfo> =
            BehaviorSubject.createDefault(MailClientQuotaInfo.zero)

    /**
     * The quota restore also writes the values back and emits them. notifyFtsChanged runs last, so
     * observers registered before init receive the saved FTS flag.
     */
    fun init() {
        restorePreviousUsageLimitList()
        restorePreviousMailClientQuotaInfo()
        restorePreviousSmtpSetting()

        notifyFtsChanged()
    }

    fun registerOnConfigChange(observer: OnConfigChangeObserver) {
        mOnConfigChangeObserverList.add(observer)
    }

    fun unregisterOnConfigChange(observer: OnConfigChangeObserver) {
        mOnConfigChangeObserverList.remove(observer)
    }

    fun getQuotaInfoObservable(): Observable<MailClientQuotaInfo> {
        return mSubjectQuotaInfo.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads the flag from preferences once and sends that value to every observer, even when it
     * has not changed.
     */
    private fun notifyFtsChanged() {
        val newIsFtsEnabled = isFtsEnabled
        for (observer in mOnConfigChangeObserverList) {
            observer.onFtsChanged(newIsFtsEnabled)
        }
    }

    private fun restorePreviousUsageLimitList() {
        mUsageLimitList = savedUsageLimitList
    }

    /**
     * Missing keys read as 0. Passing the rebuilt info through setMailClientQuotaInfo writes the
     * same values back and emits them, so subscribers see the saved quota after init.
     */
    private fun restorePreviousMailClientQuotaInfo() {
        mMailClientQuotaInfo =
                MailClientQuotaInfo(
                    AccountPreferenceHelper.getLong(KEY__USER_QUOTA_LIMIT, 0),
                    AccountPreferenceHelper.getLong(KEY__USER_QUOTA_USAGE, 0),
                    AccountPreferenceHelper.getLong(KEY__USER_QUOTA_WARNING, 0)
                )

        setMailClientQuotaInfo(mMailClientQuotaInfo)
    }

    private fun restorePreviousSmtpSetting() {
        mSettingSmtp = SettingSmtp(
                getSavedSmtpDefaultAccount(),
                getSavedSmtpAccountList()
        )
    }

    /**
     * Returns true only if the FTS key exists in that environment's preferences. The key is
     * written only through setMailClientInfo, so this shows whether mail client info was ever
     * saved there.
     */
    fun isWithData(workEnvironment: WorkEnvironment): Boolean {
        return AccountPreferenceHelper.getAccountPreference(workEnvironment)
                .contains(KEY_FTS_ENABLED)
    }

    /**
     * Resets only the in-memory usage limits and SMTP setting, and their stored copies stay in
     * place. The quota reset is written to preferences and emitted.
     */
    fun clearWhenLogout() {
        mUsageLimitList = emptyList()
        mSettingSmtp = SettingSmtp()
        setMailClientQuotaInfo(MailClientQuotaInfo.zero)
    }

    fun setUsageLimitList(usageLimitList: List<UsageLimit>) {
        mUsageLimitList = usageLimitList
        savedUsageLimitList = usageLimitList
    }

    fun setMailClientInfo(mailClientInfo: MailClientInfo) {
        setCompatibilityVersion(mailClientInfo.compatibilityVersion)
        isReportSpamEnabled = mailClientInfo.isReportSpamEnable
        isFtsEnabled = mailClientInfo.isFtsEnabled

        notifyFtsChanged()
    }

    /**
     * Stores the raw quota but emits quotaInfo. When the server lacks user-quota support,
     * subscribers get zero while the field keeps the real values.
     */
    fun setMailClientQuotaInfo(mailClientQuotaInfo: MailClientQuotaInfo) {
        this.mMailClientQuotaInfo = mailClientQuotaInfo

        AccountPreferenceHelper.putLong(KEY__USER_QUOTA_LIMIT, mMailClientQuotaInfo.limitByte)
        AccountPreferenceHelper.putLong(KEY__USER_QUOTA_USAGE, mMailClientQuotaInfo.usageByte)
        AccountPreferenceHelper.putLong(KEY__USER_QUOTA_WARNING, mMailClientQuotaInfo.warningByte)
        mSubjectQuotaInfo.onNext(quotaInfo)
    }

    /**
     * Replaces the stored SMTP account list through SmtpUtils and saves only the default account's
     * id. init later looks that id up again to rebuild the default account.
     */
    fun setMailClientSetting(settingSmtp: SettingSmtp) {
        mSettingSmtp = settingSmtp

        setSmtpDefaultAccount(settingSmtp.defaultAccount.id)
        setSmtpAccountList(settingSmtp.accountList)
    }

    fun hasWebSignatureData(): Boolean {
        return smtpDefaultAccount.isWithSignature
    }

    /**
     * The support check runs on every read, so the result can change without a new quota being
     * set.
     */
    val quotaInfo: MailClientQuotaInfo
        @Suppress("MemberVisibilityCanBePrivate")
        get() {
            return if (MailPlusServerInfoManager.isSupportUserQuota) {
                this.mMailClientQuotaInfo
            } else {
                MailClientQuotaInfo.zero
            }
        }

    val smtpDefaultAccount: SettingSmtp.AccountInfo
        get() = mSettingSmtp.defaultAccount

    fun getMainEmail(): Rfc822Token {
        return smtpDefaultAccount.rfc822Token
    }

    val smtpAccountList: List<SettingSmtp.AccountInfo>
        get() = mSettingSmtp.accountList

    /**
     * Accounts with a null address are dropped, so this list can be shorter than smtpAccountList.
     */
    val addressList: List<String>
        get() = smtpAccountList.mapNotNull { it.address }.toList()

    val rfc822TokenList: List<Rfc822Token>
        get() = smtpAccountList.map { it.rfc822Token }.toList()

    fun checkSMTPNotEmpty(): Boolean {
        return smtpAccountList.isNotEmpty()
    }

    var isEnableSmtpDetect: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY__ENABLE_SMTP_DETECT, false)
        set(enable) = AccountPreferenceHelper.putBoolean(KEY__ENABLE_SMTP_DETECT, enable)

    var isServerEnablePgp: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY__SERVER_ENABLE_PGP, false)
        set(enable) = AccountPreferenceHelper.putBoolean(KEY__SERVER_ENABLE_PGP, enable)

    var isSupportSynoCalendar: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY__SUPPORT_SYNO_CALENDAR, false)
        set(enable) = AccountPreferenceHelper.putBoolean(KEY__SUPPORT_SYNO_CALENDAR, enable)

    var isSupportDelaySend: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY__ENABLE_DELAY_SEND, false)
        set(enable) = AccountPreferenceHelper.putBoolean(KEY__ENABLE_DELAY_SEND, enable)

    var isAdminEnableImportantMail: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY__ADMIN_ENABLE_IMPORTANT_MAIL, false)
        set(enable) = AccountPreferenceHelper.putBoolean(KEY__ADMIN_ENABLE_IMPORTANT_MAIL, enable)

    private fun getUsageLimit(fromMail: String): UsageLimit {
        val mailDomain = fromMail.substringAfterLast("@")

        return mUsageLimitList.firstOrNull {
            it.mailDomain.equals(mailDomain, ignoreCase = true)
        } ?: UsageLimit()
    }

    /**
     * Caps attachments at the smaller of the attachment and mail limits, unless the mail size is
     * SIZE_UNLIMITED. For example, an attachment limit of 20 MB and a mail limit of 10 MB gives 10
     * MB.
     */
    fun getMaxAttachmentSize(fromMail: String): Int {
        val maxAttachmentSizeInBytes = getUsageLimit(fromMail).maxAttachmentSizeInBytes
        val maxMailSize = getMaxMailSize(fromMail)
        return if (maxMailSize != UsageLimit.SIZE_UNLIMITED) {
            min(maxAttachmentSizeInBytes, maxMailSize)
        } else {
            maxAttachmentSizeInBytes
        }
    }

    fun getMaxMailSize(fromMail: String): Int {
        return getUsageLimit(fromMail).maxMailSizeInBytes
    }

    var isFtsEnabled: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY_FTS_ENABLED, false)
        private set(enable) =
            AccountPreferenceHelper.putBoolean(KEY_FTS_ENABLED, enable)

    var isReportSpamEnabled: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY_REPORT_SPAM_ENABLED, false)
        private set(enable) =
            AccountPreferenceHelper.putBoolean(KEY_REPORT_SPAM_ENABLED, enable)

    val compatibilityVersion: String
        @Suppress("MemberVisibilityCanBePrivate")
        get() {
            // Falls back to "1.0.0" both when the key is missing and when the stored value comes
            // back null.
            return AccountPreferenceHelper.getString(KEY_COMPATIBILITY_VERSION, "1.0.0") ?: "1.0.0"
        }

    fun isSelf(emailAddress: EmailAddress): Boolean {
        return isSelf(emailAddress.address)
    }

    /**
     * A null address is never self. Otherwise the address is compared with every SMTP address,
     * ignoring case.
     */
    fun isSelf(address: String?): Boolean {
        if (address == null) {
            return false
        }
        return addressList.any { address.equals(it, ignoreCase = true) }
    }

    /**
     * Stored copy of the usage limits. It is read into the field only by init and written by
     * setUsageLimitList.
     */
    private var savedUsageLimitList: List<UsageLimit>
        get() = AccountPreferenceHelper.getList(KEY__USAGE_LIMIT_LIST, UsageLimit::class.java)
        set(usageLimitList) {
            AccountPreferenceHelper.putList(KEY__USAGE_LIMIT_LIST, usageLimitList)
        }

    var enableShareLink: Boolean
        get() = AccountPreferenceHelper.getBoolean(KEY__ENABLE_SHARE_LINK, false)
        set(enable) = AccountPreferenceHelper.putBoolean(KEY__ENABLE_SHARE_LINK, enable)

    /**
     * A null version leaves the version already stored in place.
     */
    fun setCompatibilityVersion(compatibilityVersion: String?) {
        if (compatibilityVersion != null) {
            AccountPreferenceHelper.putString(KEY_COMPATIBILITY_VERSION, compatibilityVersion)
        }
    }

    /**
     * Looks up the account by the saved id, which defaults to -1 when none was saved. When
     * querySmtp returns null, an empty AccountInfo is used instead.
     */
    private fun getSavedSmtpDefaultAccount(): SettingSmtp.AccountInfo {
        val smtpDefaultAccountId = getSmtpDefaultAccountId()
        return SmtpUtils.querySmtp(mContext, smtpDefaultAccountId) ?: SettingSmtp.AccountInfo()
    }

    private fun getSmtpDefaultAccountId(): Int {
        return AccountPreferenceHelper.getInt(KEY__SMTP_DEFAULT_ACCOUNT_ID, SMTP_DEFAULT_ACCOUNT_ID)
    }

    private fun setSmtpDefaultAccount(defaultAccount: Int) {
        AccountPreferenceHelper.putInt(KEY__SMTP_DEFAULT_ACCOUNT_ID, defaultAccount)
    }

    private fun getSavedSmtpAccountList(): List<SettingSmtp.AccountInfo> {
        return SmtpUtils.querySmtpList(mContext)
    }

    private fun setSmtpAccountList(groupList: List<SettingSmtp.AccountInfo>) {
        SmtpUtils.replaceSmtps(mContext, groupList)
    }

    interface OnConfigChangeObserver {
        fun onFtsChanged(isWithFts: Boolean)
    }

    companion object {
        const val KEY__SUPPORT_SYNO_CALENDAR = "support_syno_calendar"
        private const val KEY__SERVER_ENABLE_PGP = "server_enable_pgp"
        private const val KEY__ENABLE_DELAY_SEND = "enable_delay_send"
        private const val KEY__ADMIN_ENABLE_IMPORTANT_MAIL = "admin_enable_important_mail"
        private const val KEY__ENABLE_SMTP_DETECT = "enable_smtp_detect"
        private const val KEY__ENABLE_SHARE_LINK = "enable_share_link"
        private const val KEY_COMPATIBILITY_VERSION = "compatibility_version"
        private const val KEY_FTS_ENABLED = "fts_enabled"
        private const val KEY_REPORT_SPAM_ENABLED = "report_spam_enabled"
        private const val KEY__USAGE_LIMIT_LIST = "usage_limit_list"
        private const val KEY__USER_QUOTA_LIMIT = "user_quota_limit"
        private const val KEY__USER_QUOTA_USAGE = "user_quota_usage"
        private const val KEY__USER_QUOTA_WARNING = "user_quota_warning"
        private const val KEY__SMTP_DEFAULT_ACCOUNT_ID = "smtp_default_account_id"

        private const val SMTP_DEFAULT_ACCOUNT_ID = -1
    }

}
