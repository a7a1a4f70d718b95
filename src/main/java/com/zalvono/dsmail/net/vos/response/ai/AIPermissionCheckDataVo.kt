/*
 * Holds the "has_permission" flag returned by an AI permission check.
 */
package com.zalvono.dsmail.net.vos.response.ai

import com.google.gson.annotations.SerializedName

data class AIPermissionCheckDataVo(
    @SerializedName("has_permission") val hasPermission: Boolean
)
