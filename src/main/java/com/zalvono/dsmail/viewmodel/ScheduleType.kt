package com.zalvono.dsmail.viewmodel

/**
 * Entry order sets the order of the options the view model builds.
 */
enum class ScheduleType {
    MORNING,      // 早晨 8 點
    AFTERNOON,    // 下午 1 點
    MONDAY_MORNING,
    CUSTOM        // 自訂時間
}
