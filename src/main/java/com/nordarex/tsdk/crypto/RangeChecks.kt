package com.nordarex.tsdk.crypto

/** Bounds checks on array slices. */
object RangeChecks {
    /**
     * args holds (array size, offset, byte count) as Longs; throws [ArrayIndexOutOfBoundsException] when the
     * slice does not fit in the array. The keys are not read.
     */
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any? {
        val size = args[0] as Long
        val offset = args[1] as Long
        val count = args[2] as Long
        if (offset or count < 0L || offset > size || size - offset < count) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$count")
        }
        return null
    }
}
