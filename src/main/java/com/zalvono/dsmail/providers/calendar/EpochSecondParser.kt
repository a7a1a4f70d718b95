package com.zalvono.dsmail.providers.calendar

/**
 * Reads an epoch second column, falling back to -1 when the column does not exist.
 */
internal class EpochSecondParser(
    private val parseLongIfExist: (Int, Long) -> Long,
) : (Int) -> Long {
    override fun invoke(dataColumnIndex: Int): Long {
        // -1 is returned when the column is absent, so it is never a real epoch second.
        return parseLongIfExist(dataColumnIndex, -1L)
    }
}
