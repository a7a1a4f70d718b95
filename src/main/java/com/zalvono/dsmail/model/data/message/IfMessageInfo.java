/*
 * Identity contract: a message id and the id of its thread.
 */
package com.zalvono.dsmail.model.data.message;

public interface IfMessageInfo {

    long getId();

    void setId(long id);

    long getThreadId();

    void setThreadId(long threadId);
}
