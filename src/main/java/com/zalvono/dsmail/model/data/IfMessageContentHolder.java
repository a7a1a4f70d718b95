/*
 * Lets an object expose its message content through one getter.
 */
package com.zalvono.dsmail.model.data;

public interface IfMessageContentHolder {
    IfMessageContent getMessageContent();
}
