package com.nordarex.tsdk.crypto

/**
 * Forwards log calls to a [Reporter].
 */
class ErrorForwarder(
    private val reporter: Reporter,
) : ErrorListener, LogSink {

    override fun report(level: Int, message: String?, cause: Throwable?) {
        // dispatch ignores x, y and z; only the array contents reach the reporter.
        dispatch(arrayOf<Any?>(this, level, message, cause), 470216966, -470216966, level)
    }

    companion object {
        // Rotating counters; an unexpected parity raises an exception.
        private var tick = 0
        private var tock = 1

        @JvmStatic
        fun dispatch(os: Array<Any?>, x: Int, y: Int, z: Int): Any? = forward(os)

        private fun forward(os: Array<Any?>): Any? {
            val output = os[0] as ErrorForwarder
            val levelVal = (os[1] as Number).toInt()
            val messageVal = os[2] as String?
            val causeVal = os[3] as Throwable?
            val sum = tock + 95
            tick = sum % 128
            // send runs before the parity check, so the reporter gets the message even when that
            // check throws.
            output.reporter.send(levelVal, messageVal, causeVal)
            if (sum % 2 != 0) {
                89 / 0
            }
            // First call: tock 1 gives sum 96, so tick becomes 96 and tock 33.
            tock = (tick + 65) % 128
            return null
        }
    }
}
