/*
 * Read and starred flags of a message, each with its getter and setter.
 */
package com.zalvono.dsmail.model.data.message;

public interface IfMessageStatus {

    boolean isRead();

    void setRead(boolean isRead);

    boolean isStarred();

    void setStarred(boolean isStarred);
}
