/*
 * Reply, reply-all and forward modes, each linked to its display string resource.
 */
package com.zalvono.dsmail.model.composer

import com.zalvono.dsmail.R

enum class RecipientType(val stringResId: Int) {
    ReplyAll(R.string.mail_reply_all),
    Reply(R.string.mail_reply),
    Forward(R.string.mail_forward),
}
