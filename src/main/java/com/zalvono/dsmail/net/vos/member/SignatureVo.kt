/*
 * Holds a signature's id, name and content, which default to -1 and empty strings.
 */
package com.zalvono.dsmail.net.vos.member

import com.google.gson.annotations.SerializedName

class SignatureVo {
    @SerializedName("id") val id: Long = -1
    @SerializedName("name") val name: String = ""
    @SerializedName("content") val content: String = ""
}
