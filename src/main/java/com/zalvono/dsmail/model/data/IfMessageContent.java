/*
 * Marker type for message content; it declares no members.
 */
package com.zalvono.dsmail.model.data;

public interface IfMessageContent {
}
