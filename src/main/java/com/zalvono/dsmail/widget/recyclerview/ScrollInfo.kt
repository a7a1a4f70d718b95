package com.zalvono.dsmail.widget.recyclerview

/**
 * Records the scroll information.
 *
 * [value] is the target position or the target id depend on [ValueType]
 * [type] indicates the corresponding value of [value].
 */
class ScrollInfo(val value: Long, val type: ValueType) {
    /**
     * Tells whether value holds an adapter position or an item id.
     */
    enum class ValueType {
        Position, Id
    }
}
