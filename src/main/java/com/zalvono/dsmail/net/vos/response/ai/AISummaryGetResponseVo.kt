/*
 * Wraps an AI summary reply, whose data property holds the "ai_summary" object.
 */
package com.zalvono.dsmail.net.vos.response.ai

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

data class AISummaryGetResponseVo(val data: AISummaryGetDataVo) : BasicResponseVo()
