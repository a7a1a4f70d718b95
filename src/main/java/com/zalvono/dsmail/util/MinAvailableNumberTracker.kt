/*
 * Hands out the smallest unclaimed integer, counting up from 0.
 */
package com.zalvono.dsmail.util

class MinAvailableNumberTracker {

    private val usedNumbers: MutableSet<Int> = mutableSetOf()

    private var minAvailableNumber = 0

    fun requestMinAvailableNumber(): Int {
        val availableNumber = minAvailableNumber
        useNumber(availableNumber)
        return availableNumber
    }

    fun useNumber(number: Int) {
        // Numbers below the minimum, including negatives, and repeats are ignored. With 0, 1 and 3
        // used, the minimum is 2; using 2 moves it past 3 to 4.
        if (number < minAvailableNumber || usedNumbers.contains(number)) {
            // Not change anything
            return
        } else {
            usedNumbers.add(number)
        }
        while (usedNumbers.contains(minAvailableNumber)) {
            minAvailableNumber++
        }
    }

    fun getUsedNumbersCopy(): List<Int> = usedNumbers.toList().sorted()
}
