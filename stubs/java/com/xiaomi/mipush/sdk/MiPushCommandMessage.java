/*
 * Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which Maven Central does not serve.
 * Only the members the app calls. No push connection exists: no callback is ever delivered.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

    private String command;
    private long resultCode;
    private List<String> commandArguments;

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
