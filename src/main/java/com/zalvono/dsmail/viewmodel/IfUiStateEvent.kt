package com.zalvono.dsmail.viewmodel

/**
 * Interface of ui state event
 */
interface IfUiStateEvent {
    // Defaults to the hash code, so equal events share an id
    val id: Long
        get() = hashCode().toLong()
}
