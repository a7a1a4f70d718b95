/*
 * Private integer codes for the brief, detailed and next-step modes.
 */
package com.zalvono.dsmail.adapters.multiplemessage

private const val SERVER_VALUE_BRIEF: Int = 0
private const val SERVER_VALUE_DETAILED: Int = 1
private const val SERVER_VALUE_NEXT_STEP: Int = 2
