package com.nordarex.tsdk.crypto

/**
 * Adapter that reads the byte value of a [ByteSource] enum constant.
 */
class ByteSourceEnumAdapter internal constructor(checkeds: Array<ByteSource>) : SourceBase(checkeds, 20) {

    /**
     * enm must be a ByteSource enum constant; any other type fails a cast.
     */
    override fun convert(enm: Enum<*>): Byte = dispatch(arrayOf<Any?>(this, enm), 2141873352, -2141873351, System.identityHashCode(this)) as Byte

    companion object {
        // Rotating counters; an unexpected parity raises an exception.
        private var tick = 0
        private var tock = 1

        // Selects reading a constant's byte or converting an enum from the three arguments.
        @JvmStatic
        fun dispatch(os: Array<Any?>, x: Int, y: Int, z: Int): Any? {
            val both = (x.inv() or y.inv()).inv()
            val either = x or y
            return if (x * -755 + y * -755 + both * 1512 + ((either or z).inv() or both) * -756 + (either or z.inv()) * 756 != 1) {
                // Reached with a one-element array holding the constant; the byte is its value().
                val checked = os[0] as ByteSource
                tock = (tick + 63) % 128
                val value = checked.value()
                tock = (tick + 123) % 128
                value
            } else {
                dispatchInner(os)
            }
        }

        private fun dispatchInner(os: Array<Any?>): Any? {
            val enm = os[1] as Enum<*>
            val sum = tick + 117
            tock = sum % 128
            val checked = enm as ByteSource
            if (sum % 2 != 0) {
                // Re-enters dispatch with only the constant to take the read branch. First call:
                // tick 0 gives sum 117, which is odd, so this return runs.
                return dispatch(arrayOf<Any?>(checked), -1090095310, 1090095310, System.currentTimeMillis().toInt()) as Byte
            }
            dispatch(arrayOf<Any?>(checked), -1090095310, 1090095310, System.currentTimeMillis().toInt()) as Byte
            throw NullPointerException()
        }

        private fun read(checked: ByteSource): Byte = dispatch(arrayOf<Any?>(checked), -1090095310, 1090095310, System.currentTimeMillis().toInt()) as Byte
    }
}
