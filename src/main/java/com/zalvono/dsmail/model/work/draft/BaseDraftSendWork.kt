/*
 * Base class for draft-send requests whose responses are DraftSendVo. It intercepts the response
 * check so that quota and blacklist error codes surface as typed exceptions carrying the rejected
 * recipient. Only after that does the inherited check run.
 */
package com.zalvono.dsmail.model.work.draft

import com.zalvono.dsmail.model.work.base.BaseMailClientApiRequestWork
import com.zalvono.dsmail.net.exception.RecipientBlackListException
import com.zalvono.dsmail.net.exception.RecipientQuotaFullException
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest
import com.zalvono.dsmail.net.vos.response.draft.DraftSendVo
import com.zalvono.sylib.syapi.webapi.net.exceptions.WebApiErrorException
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

internal abstract class BaseDraftSendWork<Result>(workEnvironment: WorkEnvironment) :
        BaseMailClientApiRequestWork<Result, DraftSendVo>(workEnvironment) {

    // Recipient-related errors are raised with the offending recipient attached
    @Throws(WebApiErrorException::class)
    override fun checkResponse() {
        val apiRequest = this.apiRequest
        val errorCode = responseVo?.error?.code
        val invalidRecipient = responseVo?.invalidRecipient
        // All three values must be present. A response with an error code but no invalid recipient
        // throws nothing here and falls through to super.checkResponse.
        if (apiRequest != null && errorCode != null && invalidRecipient != null) {
            val errorDescription = apiRequest.getError(workEnvironment.context, errorCode)
            if (ApiBaseMailClientRequest.isErrorRecipientQuotaFull(errorCode)) {
                throw RecipientQuotaFullException(errorDescription!!, invalidRecipient)
            } else if (ApiBaseMailClientRequest.isErrorBlackList(errorCode)) {
                throw RecipientBlackListException(errorDescription!!, invalidRecipient)
            }
        }
        // This line is reached for any other error code, or when no recipient was reported, so the
        // base class still judges the response.
        super.checkResponse()
    }
}
