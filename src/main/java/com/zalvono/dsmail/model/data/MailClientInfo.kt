/*
 * Holds two feature flags and a compatibility version, either copied from a MailClientInfoVo or
 * left at false and null.
 */
package com.zalvono.dsmail.model.data

import com.zalvono.dsmail.net.vos.member.MailClientInfoVo

class MailClientInfo(val isFtsEnabled: Boolean = false,
                     val isReportSpamEnable: Boolean = false,
                     val compatibilityVersion: String? = null
) {
    constructor(vo: MailClientInfoVo) : this(vo.isFtsEnabled(),
            vo.isReportSpamEnabled(),
            vo.compatibilityVersion)
}
