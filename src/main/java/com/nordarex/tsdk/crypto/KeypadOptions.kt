package com.nordarex.tsdk.crypto

/** The grid of a PIN keypad: its [columns] and [rows] (the bottom row not counted). */
class KeypadOptions(private val columns: Int, private val rows: Int) {
    companion object {
        /** Reads the options in args[0]; the sum of the two keys picks the part: 0 the columns, 1 the rows. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any {
            val options = args[0] as KeypadOptions
            return when (key + salt) {
                0 -> options.columns
                1 -> options.rows
                else -> throw IllegalArgumentException()
            }
        }
    }
}
