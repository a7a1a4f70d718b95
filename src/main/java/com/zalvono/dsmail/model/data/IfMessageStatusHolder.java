/*
 * Exposes the IfMessageStatus held by the implementing object.
 */
package com.zalvono.dsmail.model.data;

public interface IfMessageStatusHolder
{
    IfMessageStatus getMessageStatus();
}
