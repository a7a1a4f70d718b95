/*
 * Response wrapper whose quota data defaults to MailClientQuotaInfoVo.Zero when it is built
 * without an argument.
 */
package com.zalvono.dsmail.net.vos.response

import com.zalvono.dsmail.net.vos.member.MailClientQuotaInfoVo
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class MailClientQuotaInfoResponseVo(
    val data: MailClientQuotaInfoVo = MailClientQuotaInfoVo.Zero
) : BasicResponseVo()
