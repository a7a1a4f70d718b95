/*
 * Binds the response's data JSON key to the forward and reply settings, alongside whatever fields
 * BasicResponseVo defines.
 */
package com.zalvono.dsmail.net.vos.response.autoreply

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class MailClientForwardReplyGetResponseVo(
    @SerializedName("data")
    val forwardReplyGetVo: ForwardReplyGetVo
) : BasicResponseVo()
