/*
 * Builds requests for per-sender custom auto-reply settings: create, set, list and delete. Each
 * setAs method sets apiMethod, adds parameters with putParam and then calls generateCall with the
 * expected response class. An entry is addressed by its sender string, and delete takes a list of
 * such senders. Create and set share the sender, subject and message keys, so an update differs
 * from a create only by the added orgsender key.
 */
package com.zalvono.dsmail.net.request.autoreply

import com.zalvono.dsmail.model.autoreply.CustomAutoReply
import com.zalvono.dsmail.net.request.ApiBaseMailClientRequest
import com.zalvono.dsmail.net.vos.response.autoreply.MailClientCustomAutoReplyListResponseVo
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ApiCustomAutoReply : ApiBaseMailClientRequest(API_NAME) {
    /**
     * Sends exactly three fields. Unlike setAsSet, no orgsender key is included.
     */
    fun setAsCreate(customAutoReply: CustomAutoReply): ApiRequestCall<BasicResponseVo> {
        apiMethod = Method.CREATE

        putParam(PARAM_KEY__SENDER, customAutoReply.sender)
        putParam(PARAM_KEY__SUBJECT, customAutoReply.subject)
        putParam(PARAM_KEY__MESSAGE, customAutoReply.message)

        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * Sends orgSender under orgsender as well as the sender, subject and message fields that
     * setAsCreate sends.
     */
    fun setAsSet(customAutoReply: CustomAutoReply): ApiRequestCall<BasicResponseVo> {
        apiMethod = Method.SET

        putParam(PARAM_KEY__SENDER, customAutoReply.sender)
        putParam(PARAM_KEY__SUBJECT, customAutoReply.subject)
        putParam(PARAM_KEY__MESSAGE, customAutoReply.message)
        putParam(PARAM_KEY__ORG_SENDER, customAutoReply.orgSender)

        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * Adds no parameters. The settings come back parsed as
     * MailClientCustomAutoReplyListResponseVo.
     */
    fun setAsList(): ApiRequestCall<MailClientCustomAutoReplyListResponseVo> {
        apiMethod = Method.LIST

        return generateCall(MailClientCustomAutoReplyListResponseVo::class.java)
    }

    /**
     * The whole list goes in as one sender_list value, so a single request can remove several
     * entries. How the list is encoded is left to putParam.
     */
    fun setAsDelete(senderList: List<String>): ApiRequestCall<BasicResponseVo> {
        apiMethod = Method.DELETE

        putParam(PARAM_KEY__SENDER_LIST, senderList)

        return generateCall(BasicResponseVo::class.java)
    }

    /**
     * Each constant returns its method string from toString.
     */
    private enum class Method(private val value: String) : AbstractApiRequest.Method {
        CREATE("create"),

        SET("set"),

        LIST("list"),

        DELETE("delete");

        override fun toString(): String {
            return value
        }
    }

    companion object {
        private const val API_NAME = "SYNO.MailClient.Setting.CustomAutoReply"

        // method names
        private const val METHOD_NAME_CREATE = "create"
        private const val METHOD_NAME_LIST = "list"
        private const val METHOD_NAME_SET = "set"
        private const val METHOD_NAME_DELETE = "delete"

        // param keys
        private const val PARAM_KEY__SENDER = "sender"
        private const val PARAM_KEY__SUBJECT = "subject"
        private const val PARAM_KEY__MESSAGE = "message"
        private const val PARAM_KEY__ORG_SENDER = "orgsender"
        private const val PARAM_KEY__SENDER_LIST = "sender_list"
    }
}
