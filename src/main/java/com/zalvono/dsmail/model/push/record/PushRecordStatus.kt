package com.zalvono.dsmail.model.push.record

/**
 * ACTIVE records receive pushes. ACCOUNT_REMOVED ones wait for their server unpair to succeed;
 * PLUGIN_DISABLED ones belong to a switched-off plugin (calendar); UNPAIRED ones are kept only so
 * that a later re-enable knows them.
 */
enum class PushRecordStatus {
    ACTIVE,
    ACCOUNT_REMOVED,
    PLUGIN_DISABLED,
    UNPAIRED,
}
