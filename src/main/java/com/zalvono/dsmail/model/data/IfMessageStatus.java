/*
 * Gets and sets a message's read and starred flags.
 */
package com.zalvono.dsmail.model.data;

public interface IfMessageStatus
{
    boolean isRead();
    void setRead(boolean read);
    boolean isStarred();
    void setStarred(boolean starred);
}
