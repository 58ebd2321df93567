/*
 * Stores constructor values and returns them through getters that also rewrite two counters shared
 * by all instances, each kept mod 128. Several getters test a sum's parity and throw
 * ArithmeticException or NullPointerException instead of returning. The hint text colour is read
 * by the static readHintTextColor from an instance passed in an array.
 */
package com.nordarex.tsdk.crypto

abstract class Descriptor(timeout: Int, private val stateDescriptionField: StateDescription, private val hintTextColorField: HintTextColor?, private val dividerPaddingField: Boolean, private val bytesField: ByteArray?, private val itemLongClickField: ItemLongClickListener?, private val gestureRectsField: GestureExclusionRects?) : ProcessingTimeout(timeout) {
    val stateDescription: StateDescription
        get() {
            val i = secondaryCounter + 91
            primaryCounter = i % 128
            // Returns the field only when secondaryCounter + 91 is even; from the initial
            // secondaryCounter 1 the sum is 92, so there is no division by zero.
            return if (i % 2 != 0) {
                val trap = 8 / 0
                stateDescriptionField
            } else stateDescriptionField
        }

    val dividerPadding: Boolean
        get() {
            val start = primaryCounter
            val i = start + 15
            secondaryCounter = i % 128
            if (i % 2 == 0) {
                val trap = 33 / 0
            }
            // Recomputed from the saved start, so this overwrites the value stored above; start 0
            // gives secondaryCounter 39.
            val i2 = start + 39
            secondaryCounter = i2 % 128
            return this.dividerPaddingField
        }

    val bytes: ByteArray?
        get() {
            val start = secondaryCounter
            val i = start + 123
            primaryCounter = i % 128
            val i2 = start + 77
            primaryCounter = i2 % 128
            return this.bytesField
        }

    val itemLongClickListener: ItemLongClickListener?
        get() {
            val i = primaryCounter + 97
            secondaryCounter = i % 128
            // An odd sum, meaning primaryCounter is even (the initial 0 gives 97), returns the
            // field; otherwise NullPointerException is thrown.
            if (i % 2 != 0) {
                return this.itemLongClickField
            }
            throw NullPointerException()
        }

    val gestureExclusionRects: GestureExclusionRects?
        get() {
            val i = primaryCounter + 5
            val i1 = i % 128
            secondaryCounter = i1
            val i3 = i1 + 27
            // Chains off the new secondaryCounter: primaryCounter 0 gives secondaryCounter 5, then
            // primaryCounter 32.
            primaryCounter = i3 % 128
            return this.gestureRectsField
        }

    val hintTextColor: HintTextColor?
        get() = readHintTextColor(arrayOf<Any?>(this), 1807731890, -1807731890, System.identityHashCode(this)) as HintTextColor?

    override fun toString(): String {
        val i = primaryCounter + 55
        secondaryCounter = i % 128
        val builds = BuildFlags
        val i2 = primaryCounter + 43
        secondaryCounter = i2 % 128
        // Both branches return an empty string; an even sum throws ArithmeticException first.
        if (i2 % 2 == 0) {
            val trap = 34 / 0
            return ""
        }
        return ""
    }

    companion object {
        // Control-flow counters; they never change the returned values.
        private var primaryCounter = 0
        private var secondaryCounter = 1

        @JvmStatic
        fun readHintTextColor(args: Array<Any?>, seed: Int, seedComplement: Int, identityHash: Int): Any? {
            val descriptor = args[0] as Descriptor
            val start = secondaryCounter
            val i = start + 51
            primaryCounter = i % 128
            val value = descriptor.hintTextColorField
            val i2 = start + 9
            primaryCounter = i2 % 128
            return value
        }
    }
}
