/*
 * Binds the response's data JSON key to the custom auto-reply list, alongside whatever fields
 * BasicResponseVo defines.
 */
package com.zalvono.dsmail.net.vos.response.autoreply

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class MailClientCustomAutoReplyListResponseVo(
    @SerializedName("data")
    val customAutoReplyList: CustomAutoReplyList
) : BasicResponseVo()
