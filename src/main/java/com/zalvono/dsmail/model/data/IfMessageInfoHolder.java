/*
 * Exposes the IfMessageInfo held by the implementing object.
 */
package com.zalvono.dsmail.model.data;

public interface IfMessageInfoHolder
{
    IfMessageInfo getMessageInfo();
}
