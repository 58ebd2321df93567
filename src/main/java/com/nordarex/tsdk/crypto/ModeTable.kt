package com.nordarex.tsdk.crypto

import android.os.Build

/** The reader modes the device reported, with a one-line summary of its hardware. */
object ModeTable {
    private val modes = ArrayList<Mode>()

    @JvmStatic
    fun summary(): String = Build.HARDWARE

    @JvmStatic
    fun modes(): List<Mode> = synchronized(modes) { ArrayList(modes) }

    @JvmStatic
    fun register(mode: Mode) { synchronized(modes) { modes.add(mode) } }

    /** One reported mode: its code and its name. */
    class Mode(val code: Byte, val name: String) {
        companion object {
            /** The keys sum to 0 for the mode's code and to 1 for its name. */
            @JvmStatic
            fun read(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
                val mode = args[0] as Mode
                return if (key + check == 0) mode.code else mode.name
            }
        }
    }
}
