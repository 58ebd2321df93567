package com.nordarex.tsdk.crypto

/** A mode choice with its two bounds: a container's setting, or a placeable view's mode. */
class ModeSetting(@JvmField val mode: Mode, @JvmField val first: Int, @JvmField val second: Int) {
    companion object {
        @JvmField val DEFAULT = ModeSetting(Mode.DEFAULT, -1, -1)

        /** Entry of the hidden method table: the adapter lives in the hidden class table. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any? =
            throw UnsupportedOperationException()
    }
}
