/*
 * Gets and sets a message's numeric id and thread id.
 */
package com.zalvono.dsmail.model.data;

public interface IfMessageInfo
{
    long getId();
    void setId(long id);
    long getThreadId();
    void setThreadId(long threadId);
}
