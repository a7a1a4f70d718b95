/*
 * Reads and writes the map from API name to Api as a JSON file. Reading finds the account
 * directory from either login data or a history record, while saving uses the context-based file.
 * ApiMapObject holds either an ApiVo map or an Api map and applies whichever is set to an
 * ApiManager.
 */
package com.zalvono.dsmail.util

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.net.request.ApiMailClientInfo
import com.zalvono.sylib.syapi.webapi.net.Api
import com.zalvono.sylib.syapi.webapi.net.ApiManager
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylib.util.ObjectFileUtilities
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import java.io.File
import java.lang.reflect.Type

object ApiUtil {

    /**
     * Captures the full generic type Map<String, Api>, which a plain class literal would lose to
     * erasure. Both loading and saving use it so the JSON round-trips as the same type.
     */
    private val type: Type = object : TypeToken<Map<String, Api>>() {}.type

    fun queryApiMap(context: Context, loginData: LoginData): Map<String, Api> {
        return Common.getAccountFilesDir(context, loginData).let { queryApiMapFromFile(it) }
    }

    fun queryApiMap(context: Context, historyRecord: HistoryRecord): Map<String, Api> {
        return Common.getAccountFilesDir(context, historyRecord).let { queryApiMapFromFile(it) }
    }

    private fun queryApiMapFromFile(accountFilesDir: File): Map<String, Api> {
        return ObjectFileUtilities.loadObjectByJsonFile(
            Common.getApiMapFile(accountFilesDir),
            type
        )
    }

    fun saveApiMap(context: Context, map: Map<String, Api>) {
        ObjectFileUtilities.saveObjectToJsonFile(
            Common.getApiMapFile(context),
            map,
            type
        )
    }

    class ApiMapObject(
        private val apiVoMap: Map<String, ApiVo>? = null,
        private val apiMap: Map<String, Api>? = null
    ) {

        fun setToApiManager(apiManager: ApiManager) {
            // apiVoMap is preferred when non-null; otherwise setKnownAPIs receives apiMap, even if
            // that is null as well.
            apiVoMap?.let { apiManager.setKnownApiVos(it) } ?: apiManager.setKnownAPIs(apiMap)
        }

        private fun getRealMap(): Map<String, Any>? {
            return apiVoMap ?: apiMap
        }

        /**
         * True only when the chosen map has a key equal to the mail client info API name; a null
         * map gives false.
         */
        fun isWithMailPlus(): Boolean {
            return getRealMap()?.containsKey(ApiMailClientInfo().apiName) == true
        }
    }
}
