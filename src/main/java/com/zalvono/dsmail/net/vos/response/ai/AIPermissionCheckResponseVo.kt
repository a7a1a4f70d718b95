/*
 * Wraps an AI permission check reply, whose "data" object carries the has_permission flag.
 */
package com.zalvono.dsmail.net.vos.response.ai

import com.google.gson.annotations.SerializedName
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class AIPermissionCheckResponseVo(
    @SerializedName("data") val aIPermissionCheckDataVo: AIPermissionCheckDataVo
) : BasicResponseVo()
