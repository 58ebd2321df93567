package com.nordarex.tsdk.callbacks

import java.io.BufferedReader

/** Reads one line of at most args[1] chars from the BufferedReader in args[0]; null at end of stream. */
internal object LineReader {
    @JvmStatic
    fun read(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
        val reader = args[0] as BufferedReader
        val limit = args[1] as Int
        val line = StringBuilder()
        while (line.length < limit) {
            val c = reader.read()
            if (c == -1) return if (line.isEmpty()) null else line.toString()
            if (c == '\n'.code) break
            if (c != '\r'.code) line.append(c.toChar())
        }
        return line.toString()
    }
}
