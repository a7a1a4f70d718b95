package com.zalvono.dsmail.ext

import com.google.gson.Gson
import com.zalvono.sylib.syapi.webapi.vos.response.LoginResponseVo
import com.zalvono.sylibx.login.model.AuthVo

/**
 * Convert [LoginResponseVo.SidVo] to [AuthVo] through its JSON form
 */
fun LoginResponseVo.SidVo.toAuthVo(): AuthVo {
    // Only fields whose JSON names exist in AuthVo carry over.
    val json = Gson().toJson(this)
    return Gson().fromJson(json, AuthVo::class.java)
}
