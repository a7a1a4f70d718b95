/*
 * Holds contact avatar entries from the response's data.photo array, each pairing an integer id
 * with a photo string.
 */
package com.zalvono.dsmail.net.vos.response.contact

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ContactGetAvatarResponseVo: BasicResponseVo() {
    private class ContactGetAvatarDataVo {
        var photo: List<ContactAvatarDataVo>? = null
            private set
    }

    class ContactAvatarDataVo {
        var id: Int = 0
            private set
        val photo: String = ""
    }

    private var data: ContactGetAvatarDataVo? = null

    /**
     * Returns an empty list when data or its photo array is absent, so callers never get null.
     */
    val contactAvatars: List<ContactAvatarDataVo>
        get() = data?.photo ?: emptyList()
}
