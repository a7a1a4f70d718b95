/*
 * Wraps one contact entry value of type T and builds device contact type helpers for it as a phone
 * or a mail.
 */
package com.zalvono.dsmail.model.contact.data

import com.zalvono.dsmail.model.contact.DeviceContactManager

interface IfContactItem<T> {
    val data: T
    fun generateDataTypeHelperForPhone(): DeviceContactManager.DataTypeHelper
    fun generateDataTypeHelperForMail(): DeviceContactManager.DataTypeHelper
}
