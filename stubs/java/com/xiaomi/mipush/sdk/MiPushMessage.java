/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which Maven Central does not serve.
 * Only the members the app calls. No push connection exists: no callback is ever delivered.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private String content;

    public String getContent() {
        return content;
    }
}
