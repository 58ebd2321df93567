package com.nordarex.tsdk.crypto

import java.io.InputStream

/** A stream with an on/off switch that a wrapping stream sets. */
abstract class ToggleStream : InputStream() {
    var toggled = false
        private set

    companion object {
        /** Sets the switch of the stream in args[0] to the Boolean in args[1]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            (args[0] as ToggleStream).toggled = args[1] as Boolean
            return null
        }
    }
}
