/*
 * Stand-in for the Getui push SDK (com.igexin.sdk, GTCmdMessage), which Maven Central does not
 * serve. Only the members the app calls. No push connection exists: no callback is ever delivered.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
