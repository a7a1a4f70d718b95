/*
 * Describes a key from a server key list by ID, name and email, with its armored text tagged as
 * public or private.
 */
package com.zalvono.dsmail.model.pgp.data

import com.zalvono.dsmail.net.vos.response.PgpKeyListResponseVo

class PgpKeyInfo(val keyId: String, val name: String, val email: String) {
    companion object {
        private const val TYPE_PUBLIC = 1
        private const val TYPE_PRIVATE = 2
    }

    enum class Type {
        Public, Private
    }

    /**
     * Empty until setAsPublic or setAsPrivate stores the key text.
     */
    var text: String = ""
        private set
    private var type = Type.Public

    fun isPublic() = type == Type.Public
    fun isPrivate() = type == Type.Private

    fun setAsPublic(text: String) {
        this.text = text
        type = Type.Public
    }

    fun setAsPrivate(text: String) {
        this.text = text
        type = Type.Private
    }

    /**
     * A Vo type of 1 maps to public and 2 to private; any other value leaves the default Public
     * type with empty text.
     */
    constructor(pgpKeyInfoVo: PgpKeyListResponseVo.PgpKeyInfoVo) : this(pgpKeyInfoVo.keyId, pgpKeyInfoVo.name, pgpKeyInfoVo.email) {
        val infoType = pgpKeyInfoVo.type
        val infoText = pgpKeyInfoVo.text
        when (infoType) {
            TYPE_PUBLIC -> {
                setAsPublic(infoText)
            }
            TYPE_PRIVATE -> {
                setAsPrivate(infoText)
            }
        }
    }
}
