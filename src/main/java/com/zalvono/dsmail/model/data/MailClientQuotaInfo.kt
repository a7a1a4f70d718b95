/*
 * Turns a quota's limit, usage and warning byte counts into flags, a capped percentage and a
 * Status level, all computed once at construction. A limit of zero or less means no limit, so such
 * a quota always reports 0% and Low.
 */
package com.zalvono.dsmail.model.data

import com.zalvono.dsmail.net.vos.member.MailClientQuotaInfoVo

class MailClientQuotaInfo(
        val limitByte: Long = 0L,
        val usageByte: Long = 0L,
        val warningByte: Long = 0L) {

    constructor(vo: MailClientQuotaInfoVo) : this(vo.limitByte, vo.usageByte, vo.warningByte)

    val hasWarning: Boolean = warningByte > 0
    val hasLimit: Boolean = limitByte > 0
    val isWarning: Boolean = hasLimit && hasWarning && (usageByte >= warningByte)
    val isFull: Boolean = hasLimit && usageByte >= limitByte
    /**
     * Whole percent capped at 100: usage 995 of limit 1000 gives 99.
     */
    val percentage: Int = if (!hasLimit) 0
    else Math.min((usageByte * 100 / limitByte).toInt(), 100)
    /**
     * Order matters: Full wins first, then 99% or more gives High even below the warning
     * threshold, and only then Warning.
     */
    val status: Status = when {
        isFull -> Status.Full
        percentage >= 99 -> Status.High
        isWarning -> Status.Warning
        else -> Status.Low
    }
    val isAlert: Boolean = status == Status.Full || status == Status.High

    override fun toString(): String {
        return "Info[Status: $status, Limit: $limitByte, Usage: $usageByte, Warning: $warningByte]"
    }

    companion object {
        val zero get() = Zero
        private val Zero = MailClientQuotaInfo(0L, 0L, 0L)
    }

    enum class Status {
        Low, Warning, High, Full
    }
}
