/*
 * Reads the signature list from the "data" object. It returns an empty list when either "data" or
 * its "signature" array is missing.
 */
package com.zalvono.dsmail.net.vos.response

import com.zalvono.dsmail.net.vos.member.SignatureVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class SignatureListResponseVo : BasicResponseVo() {
    private var data: SignatureDataListVo? = null

    val signatureList: List<SignatureVo>
        get() = data?.signature ?: emptyList<SignatureVo>()

    class SignatureDataListVo {
        var signature: List<SignatureVo>? = null
            private set
    }
}
