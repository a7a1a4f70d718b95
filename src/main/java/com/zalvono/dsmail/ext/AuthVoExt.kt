/*
 * Converts an AuthVo to a SidVo through a JSON round trip, so fields carry over only where
 * serialized names match.
 */
package com.zalvono.dsmail.ext

import com.google.gson.Gson
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylibx.login.model.AuthVo

fun AuthVo.toSidVo(): LoginResponseVo.SidVo = Gson().toJson(this).let {
    Gson().fromJson(it, LoginResponseVo.SidVo::class.java)
}
