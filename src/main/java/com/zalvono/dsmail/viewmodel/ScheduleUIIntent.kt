/*
 * Actions the schedule picker UI sends to PickScheduleViewModel.dispatch, which handles every
 * subtype in its when.
 */
package com.zalvono.dsmail.viewmodel

import java.time.LocalDateTime

sealed class ScheduleUIIntent {
    data class ItemClick(val type: ScheduleType): ScheduleUIIntent()
    data class CustomDateSet(val localDateTime: LocalDateTime): ScheduleUIIntent()
    data object SaveClick: ScheduleUIIntent()
}
