/*
 * Builds get and set requests for the forward and auto-reply settings web API. Get sends no
 * parameters and returns MailClientForwardReplyGetResponseVo. Set turns one ForwardReply into
 * parameters. The boolean flags, subject and message are always sent, while the forward address
 * and the reply time bounds are sent only when they hold a value.
 */
package com.zalvono.dsmail.net.request.autoreply

import com.zalvono.dsmail.model.autoreply.ForwardReply
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest
import com.zalvono.dsmail.net.vos.response.autoreply.MailClientForwardReplyGetResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ApiForwardReply : ApiBaseMailClientRequest(API_NAME) {
    fun setAsGet(): ApiRequestCall<MailClientForwardReplyGetResponseVo> {
        apiMethod = Method.GET

        return generateCall(MailClientForwardReplyGetResponseVo::class.java)
    }

    /**
     * Subject and message are sent even when replyEnable is false. Only the address and the two
     * times can be left out.
     */
    fun setAsSet(forwardReply: ForwardReply): ApiRequestCall<BasicResponseVo> {
        apiMethod = Method.SET

        putParam(PARAM_KEY__FORWARD_ENABLE, forwardReply.forwardEnable)
        // An empty forwardAddress leaves forward_addr out of the request entirely rather than
        // sending an empty string.
        if (forwardReply.forwardAddress.isNotEmpty()) {
            putParam(PARAM_KEY__FORWARD_ADDR, forwardReply.forwardAddress)
        }
        putParam(PARAM_KEY__KEEP_COPY, forwardReply.forwardKeepCopy)
        putParam(PARAM_KEY__REPLY_ENABLE, forwardReply.replyEnable)
        // Zero means unset for both times. For example, replyBeginTime 0 and replyEndTime 5000
        // send only reply_end_time=5000, with no reply_begin_time key.
        if (forwardReply.replyBeginTime != 0L) {
            putParam(PARAM_KEY__REPLY_BEGIN_TIME, forwardReply.replyBeginTime)
        }
        if (forwardReply.replyEndTime != 0L) {
            putParam(PARAM_KEY__REPLY_END_TIME, forwardReply.replyEndTime)
        }
        putParam(PARAM_KEY__REPLY_SUBJECT, forwardReply.subject)
        putParam(PARAM_KEY__REPLY_MESSAGE, forwardReply.message)

        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * Each constant returns its method string from toString.
     */
    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        GET("get"),

        SET("set");

        override fun toString(): String {
            return value
        }
    }

    companion object {
        private const val API_NAME = "SYNO.MailClient.Setting.ForwardReply"

        // method names
        private const val METHOD_NAME_GET = "get"
        private const val METHOD_NAME_SET = "set"

        // param keys
        private const val PARAM_KEY__FORWARD_ENABLE = "forward_enable"
        private const val PARAM_KEY__FORWARD_ADDR = "forward_addr"
        private const val PARAM_KEY__KEEP_COPY = "keep_copy"
        private const val PARAM_KEY__REPLY_ENABLE = "reply_enable"
        private const val PARAM_KEY__REPLY_BEGIN_TIME = "reply_begin_time"
        private const val PARAM_KEY__REPLY_END_TIME = "reply_end_time"
        private const val PARAM_KEY__REPLY_SUBJECT = "subject"
        private const val PARAM_KEY__REPLY_MESSAGE = "message"
    }
}
