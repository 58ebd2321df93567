/*
 * Holds a draw selector, a version, two optional integers and an optional FitsWindowsHolder. Each
 * value can be read through its own getter or through a static dispatch that picks a field by the
 * sum of two integers.
 */
package com.nordarex.tsdk.crypto

open class SpacingHolder(
    private val drawSelector: DrawSelectorHolder,
    private val version: VersionHolder = VersionHolder(),
    private val firstNumber: Int? = null,
    private val secondNumber: Int? = null,
    private val fitsWindows: FitsWindowsHolder? = null
) {
    companion object {
        // The first two arguments add up to the selector of the returned value.
        private fun select(args: Array<Any?>, selectorPart: Int, selectorRest: Int, identityHash: Int): Any? {
            val spacing: SpacingHolder = args[0] as SpacingHolder
            // Example: selectorPart 5 and selectorRest -2 sum to 3 and return version. Any sum
            // outside 1 to 4, including 0 or a negative, returns fitsWindows.
            return when (selectorPart + selectorRest) {
                1 -> spacing.secondNumber
                2 -> spacing.drawSelector
                3 -> spacing.version
                4 -> spacing.firstNumber
                else -> spacing.fitsWindows
            }
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, selectorPart: Int, selectorRest: Int, identityHash: Int): Any? {
            return select(args, selectorPart, selectorRest, identityHash)
        }
    }

    /**
     * Fields left out of the constructor stay null, so callers of fitsWindows, secondNumber and
     * firstNumber must handle null.
     */
    fun fitsWindows(): FitsWindowsHolder? {
        return this.fitsWindows
    }

    fun secondNumber(): Int? {
        return this.secondNumber
    }

    fun firstNumber(): Int? {
        return this.firstNumber
    }

    fun version(): VersionHolder {
        return this.version
    }

    fun drawSelector(): DrawSelectorHolder {
        return this.drawSelector
    }
}
