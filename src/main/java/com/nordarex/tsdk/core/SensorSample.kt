package com.nordarex.tsdk.core

/** One sensor reading: milliseconds since the first reading and the magnitude of its values. */
data class SensorSample(val elapsed: UInt, val magnitude: Double) {
    companion object {
        /** Hands back the elapsed milliseconds of the sample in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any = (args[0] as SensorSample).elapsed.toInt()
    }
}
