/*
 * Holds a user's name and email, both defaulting to empty strings.
 */
package com.zalvono.dsmail.net.vos.member.sas

class PersonalProfileVo {
    val userName: String = ""
    val email: String = ""
}
