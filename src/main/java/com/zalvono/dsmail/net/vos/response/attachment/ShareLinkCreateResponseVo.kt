/*
 * Turns a share-link creation response into a plain list of URLs, keeping the order of the links.
 */
package com.zalvono.dsmail.net.vos.response.attachment

import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo

class ShareLinkCreateResponseVo(private val data: ShareLinkCreateDataVo) : BasicResponseVo() {
    /**
     * For links with urls a and b, returns [a, b].
     */
    fun getUrlList(): List<String> {
        return data.links.map { it.url }
    }

    /**
     * The default makes a missing links key yield an empty list.
     */
    data class ShareLinkCreateDataVo(val links: List<LinkVo> = emptyList())

    data class LinkVo(val url: String)
}
