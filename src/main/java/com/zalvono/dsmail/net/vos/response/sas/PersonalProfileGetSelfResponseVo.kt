/*
 * Reads the signed-in user's profile and exposes its user name, or an empty string when data is
 * missing.
 */
package com.zalvono.dsmail.net.vos.response.sas

import com.zalvono.dsmail.net.vos.member.sas.PersonalProfileVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class PersonalProfileGetSelfResponseVo: BasicResponseVo() {
    private var data: PersonalProfileVo? = null

    val selfAccount: String
        get() = data?.userName ?: ""
}
