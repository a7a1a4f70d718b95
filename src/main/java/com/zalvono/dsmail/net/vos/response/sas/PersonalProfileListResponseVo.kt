/*
 * Parses a list of personal profiles and builds a lookup from each user's name to their email.
 */
package com.zalvono.dsmail.net.vos.response.sas

import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.net.vos.member.sas.PersonalProfileVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class PersonalProfileListResponseVo(
    @SerializedName("data") private val profileListVo: ProfileListVo
): BasicResponseVo() {
    class ProfileListVo(
        val users: List<PersonalProfileVo> = emptyList()
    )

    /**
     * The map is rebuilt on each read; when two users share a userName, the later user's email
     * wins.
     */
    val emailMap: Map<String, String>
        get() = profileListVo.users.associate { it.userName to it.email }
}
