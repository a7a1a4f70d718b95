/*
 * Holds a mail merge id and an optional header list, both read-only from outside the class.
 */
package com.zalvono.dsmail.net.vos.member

class MailMergeVo {
    var id = 0
        private set
    var header: List<String>? = null
        private set
    val idx_email = -1

}
