/*
 * Response wrapper that maps the JSON field data onto messageOffsetDataVo.
 */
package com.zalvono.dsmail.net.vos.response

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.net.vos.member.MessageOffsetDataVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class MessageOffsetResponseVo(
    @SerializedName("data")
    val messageOffsetDataVo: MessageOffsetDataVo
) : BasicResponseVo()
