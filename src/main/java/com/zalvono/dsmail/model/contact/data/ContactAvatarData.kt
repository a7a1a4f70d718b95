/*
 * Holds a contact's id and photo string, copied field by field from the avatar response value
 * object by fromVo.
 */
package com.zalvono.dsmail.model.contact.data

import com.zalvono.dsmail.net.vos.response.contact.ContactGetAvatarResponseVo

data class ContactAvatarData(
        val id: Int = 0,
        val photo: String = "") {

    companion object {
        fun fromVo(contactAvatarDataVo: ContactGetAvatarResponseVo.ContactAvatarDataVo): ContactAvatarData {
            return ContactAvatarData(
                    id = contactAvatarDataVo.id,
                    photo = contactAvatarDataVo.photo
            )
        }
    }
}
