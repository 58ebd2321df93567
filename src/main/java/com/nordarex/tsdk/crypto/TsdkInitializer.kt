/*
 * Pairs an EntryParams entry with a single char that keyChar exposes unchanged.
 */
package com.nordarex.tsdk.crypto

class TsdkInitializer(
    private val key: Char,
    pp: EntryParams
) : ParamsEntry(pp, null) {
    fun keyChar(): Char {
        return key
    }
}
