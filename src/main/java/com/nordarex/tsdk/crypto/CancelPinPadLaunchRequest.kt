/*
 * Keeps three ints, validated when constructed, and turns them on first use into a cached
 * three-byte array. Reads go through the companion dispatch, which picks a reader from key1 +
 * key2. bytes() reaches readBytes, whose lazy value runs ByteSupplier. ByteSupplier builds each
 * byte by reading one field through dispatch again and passing it to ByteConverter. The counters
 * are shared by all instances and only steer the parity checks.
 */
package com.nordarex.tsdk.crypto

class CancelPinPadLaunchRequest(
    private val first: Int,
    private val second: Int,
    private val third: Int
) {
    /**
     * Runs before lazyBytes is assigned, because initializers run in declaration order; the bytes
     * are not computed until first read.
     */
    init {
        ValueValidator.validate(first, second, third)
    }

    /**
     * Kotlin's default lazy computes once under a lock and returns the same array to every later
     * read.
     */
    private val lazyBytes: Lazy<ByteArray> = lazy(ByteSupplier(this))

    private class ByteSupplier(private val request: CancelPinPadLaunchRequest) : () -> ByteArray {
        companion object {
            private var toggleState = 1
            private var blendState = 0
        }

        // With toggleState 1, step is 40, so invoke returns. step is taken before build changes
        // toggleState.
        override fun invoke(): ByteArray {
            val step = toggleState + 40 - 1
            blendState = step % 128
            val result = build()
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

        // toggleState stays odd, so step is even and the else branch runs. Both branches fill the
        // same bytes in the order first, second, third.
        private fun build(): ByteArray {
            val step = toggleState + 53
            blendState = step % 128
            val result = if (step % 2 != 0) {
                val a = ByteArray(3)
                // Key sum 2 reads first. -1427730296 + 1427730296 = 0 falls to readSecond, and
                // 2119117838 - 2119117837 = 1 reads third.
                val intValue = CancelPinPadLaunchRequest.dispatch(arrayOf<Any?>(request), 1098945526, -1098945524, System.currentTimeMillis().toInt()) as Int
                a[0] = ByteConverter.dispatch(arrayOf<Any?>(intValue), 1548266394, -1548266394, intValue) as Byte
                val intValue1 = CancelPinPadLaunchRequest.dispatch(arrayOf<Any?>(request), -1427730296, 1427730296, System.currentTimeMillis().toInt()) as Int
                a[1] = ByteConverter.dispatch(arrayOf<Any?>(intValue1), 1548266394, -1548266394, intValue1) as Byte
                val intValue2 = CancelPinPadLaunchRequest.dispatch(arrayOf<Any?>(request), 2119117838, -2119117837, System.currentTimeMillis().toInt()) as Int
                a[2] = ByteConverter.dispatch(arrayOf<Any?>(intValue2), 1548266394, -1548266394, intValue2) as Byte
                a
            } else {
                val a = ByteArray(3)
                val intValue = CancelPinPadLaunchRequest.dispatch(arrayOf<Any?>(request), 1098945526, -1098945524, System.currentTimeMillis().toInt()) as Int
                a[0] = ByteConverter.dispatch(arrayOf<Any?>(intValue), 1548266394, -1548266394, intValue) as Byte
                val intValue1 = CancelPinPadLaunchRequest.dispatch(arrayOf<Any?>(request), -1427730296, 1427730296, System.currentTimeMillis().toInt()) as Int
                a[1] = ByteConverter.dispatch(arrayOf<Any?>(intValue1), 1548266394, -1548266394, intValue1) as Byte
                val intValue2 = CancelPinPadLaunchRequest.dispatch(arrayOf<Any?>(request), 2119117838, -2119117837, System.currentTimeMillis().toInt()) as Int
                a[2] = ByteConverter.dispatch(arrayOf<Any?>(intValue2), 1548266394, -1548266394, intValue2) as Byte
                a
            }
            // From toggleState 1, blendState is 54 and next is 163, so toggleState becomes 35 and
            // stays odd for the next request.
            val next = blendState + 109
            toggleState = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }
    }

    companion object {
        private var flowCounter = 1
        private var branchCounter = 0

        // The selector is key1 + key2; key3 does not affect it.
        @JvmStatic
        fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any? =
            when (key1 + key2) {
                // flowCounter starts odd, and readThird is its only writer, adding 113 to an even
                // number, so it stays odd. Every reader's step is then even, and no parity check
                // throws.
                1 -> readThird(args)
                2 -> readFirst(args)
                3 -> readBytes(args)
                else -> readSecond(args)
            }

        private fun readFirst(args: Array<Any?>): Any? {
            val request = args[0] as CancelPinPadLaunchRequest
            val step = flowCounter + 33
            branchCounter = step % 128
            val value = request.first
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        private fun readThird(args: Array<Any?>): Any? {
            val request = args[0] as CancelPinPadLaunchRequest
            val step = flowCounter + 7
            val reduced = step % 128
            branchCounter = reduced
            val value = request.third
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // On the first call, step 8 gives flowCounter (8 + 113) % 128 = 121.
            flowCounter = (reduced + 113) % 128
            return value
        }

        private fun readSecond(args: Array<Any?>): Any? {
            val request = args[0] as CancelPinPadLaunchRequest
            val base = flowCounter
            val step = base + 73
            branchCounter = step % 128
            val value = request.second
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // Writes only branchCounter, leaving unchanged the flowCounter parity that the readers
            // depend on.
            branchCounter = (base + 53) % 128
            return value
        }

        private fun readBytes(args: Array<Any?>): Any? {
            val request = args[0] as CancelPinPadLaunchRequest
            val step = flowCounter + 21
            branchCounter = step % 128
            // The first access runs ByteSupplier, which calls dispatch once per field, so this
            // read re-enters the companion three times.
            val value = request.lazyBytes.value
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * Key sums are 1 for thirdOf, 0 for secondOf and 2 for firstOf, the same readers that
         * build uses.
         */
        @JvmStatic
        fun thirdOf(request: CancelPinPadLaunchRequest): Int =
            dispatch(arrayOf<Any?>(request), 2119117838, -2119117837, System.currentTimeMillis().toInt()) as Int

        @JvmStatic
        fun secondOf(request: CancelPinPadLaunchRequest): Int =
            dispatch(arrayOf<Any?>(request), -1427730296, 1427730296, System.currentTimeMillis().toInt()) as Int

        @JvmStatic
        fun firstOf(request: CancelPinPadLaunchRequest): Int =
            dispatch(arrayOf<Any?>(request), 1098945526, -1098945524, System.currentTimeMillis().toInt()) as Int
    }

    /**
     * 1680197012 - 1680197009 = 3 selects readBytes.
     */
    fun bytes(): ByteArray =
        dispatch(arrayOf<Any?>(this), 1680197012, -1680197009, System.identityHashCode(this)) as ByteArray
}
