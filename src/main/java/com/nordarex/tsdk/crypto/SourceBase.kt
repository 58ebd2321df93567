package com.nordarex.tsdk.crypto

/** Converts enum entries to bytes through the given sources; [code] names the conversion. */
abstract class SourceBase internal constructor(private val sources: Array<out Source>, val code: Int) {
    abstract fun convert(`in`: Enum<*>): Byte
}
