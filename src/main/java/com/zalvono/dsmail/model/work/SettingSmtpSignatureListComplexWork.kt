/*
 * Fetches SMTP settings in one compound request, and also the signature list when the server
 * supports multiple signatures, then merges both into a SettingSmtp stored as the account's mail
 * client setting. onPrepareRequestWorkList builds the sub-works and keeps references to them.
 * onHandleResponse then reads their parsed lists once the compound call finishes.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.data.SettingSmtp
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylib.syapi.webapi.vos.response.CompoundResponseVo
import com.zalvono.sylib.syapi.webapi.work.AbstractApiCompoundWork
import com.zalvono.sylib.syapi.webapi.work.AbstractApiRequestWork
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

class SettingSmtpSignatureListComplexWork(workEnvironment: WorkEnvironment) : AbstractApiCompoundWork<Unit>(workEnvironment) {

    /**
     * Assigned only in onPrepareRequestWorkList, so reading it in onHandleResponse relies on
     * preparation having run first.
     */
    private lateinit var settingSmtpListWork: SettingSmtpListWork
    /**
     * Stays null when multiple signatures are unsupported, so fromVo then receives a null
     * signature list.
     */
    private var signatureListWork: SignatureListWork? = null

    override fun onPrepareRequestWorkList(): MutableList<AbstractApiRequestWork<*, *>> {
        val workList = ArrayList<AbstractApiRequestWork<*, *>>()
        settingSmtpListWork = SettingSmtpListWork(workEnvironment)
        workList.add(settingSmtpListWork)
        if (MailPlusServerInfoManager.isSupportMultipleSignature) {
            signatureListWork = SignatureListWork(workEnvironment)
            workList.add(signatureListWork!!)
        }
        return workList
    }

    override fun onHandleResponse(responseVo: CompoundResponseVo) {
        super.onHandleResponse(responseVo)

        // Only a successful compound response replaces the stored setting; on failure the previous
        // setting is kept.
        if (responseVo.isSuccess) {
            val smtpVoList = settingSmtpListWork.smtpVoList
            // Signatures are only requested when the server supports multiple signatures
            val signatureVoList = signatureListWork?.signatureVoList
            val settingSmtp = SettingSmtp.fromVo(smtpVoList, signatureVoList)

            StatusManager.getAccountManagerInstance().setMailClientSetting(settingSmtp)
        }
    }
}
