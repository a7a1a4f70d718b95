/*
 * Sends the list-signature API call and, on success, caches the returned signatures so that an
 * owning compound work can read them afterwards.
 */
package com.zalvono.dsmail.model.work

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.request.ApiSignature
import com.zalvono.dsmail.net.vos.member.SignatureVo
import com.zalvono.dsmail.net.vos.response.SignatureListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

/**
 * A Work that lists signatures, kept in signatureVoList.
 */
class SignatureListWork(workEnvironment: WorkEnvironment)
    : BaseMailClientApiRequestWork<Unit, SignatureListResponseVo>(workEnvironment) {

    /**
     * Null until a successful response arrives, and a failed response leaves it untouched, so
     * readers must handle null.
     */
    private var signatureVos: List<SignatureVo>? = null

    override fun onPrepareRequestCall(): ApiRequestCall<SignatureListResponseVo> {
        return ApiSignature().setAsListSignature()
    }

    /**
     * Only a success response overwrites the cache; an earlier value survives a later failure.
     */
    override fun onHandleResponse(responseVo: SignatureListResponseVo) {
        if (responseVo.isSuccess) {
            signatureVos = responseVo.signatureList
        }
    }

    val signatureVoList: List<SignatureVo>?
        get() = signatureVos

}
