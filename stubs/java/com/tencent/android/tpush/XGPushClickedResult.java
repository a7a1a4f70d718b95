/*
 * Stand-in for the Tencent push SDK (com.tencent.android.tpush), which Maven Central does not
 * serve. Only the members the app calls. No push connection exists: no callback is ever delivered.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
