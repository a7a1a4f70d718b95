/*
 * Keeps a table from API name to ApiVo, seeded with the SYNO_API_INFO entry, so callers can look
 * up an API, test a version, or replace the whole table.
 */
package com.zalvono.sylibx.switchaccount.webapi.api

import com.zalvono.sylib.syapi.webapi.vos.ApiVo

import java.io.IOException

class WebApiInfo {
    val map: MutableMap<String, ApiVo> by lazy {
        HashMap<String, ApiVo>().also {
            it.put(WebApiDefine.SYNO_API_INFO, ApiVo(1, 1, "query.cgi"))
        }
    }

    fun get(name: String): ApiVo {
        return map[name] ?: throw IOException("Unsupported API: $name")
    }

    /**
     * Any lookup failure, an unknown name included, gives false instead of propagating.
     */
    fun support(name: String, version: Int): Boolean {
        return try {
            get(name).maxVersion >= version
        } catch (e: Exception) {
            false
        }
    }

    fun has(name: String): Boolean {
        return map.containsKey(name)
    }

    /**
     * Clearing drops stale entries, and the info entry is re-added before newMap so an entry for
     * the same name in newMap overrides it.
     */
    fun putAll(newMap: Map<String, ApiVo>) {
        map.clear()
        map.put(WebApiDefine.SYNO_API_INFO, ApiVo(1, 1, "query.cgi"))

        try {
            map.putAll(newMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
