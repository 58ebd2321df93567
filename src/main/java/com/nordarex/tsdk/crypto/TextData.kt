package com.nordarex.tsdk.crypto

/** The text of a [TextAppearance]; [EMPTY] has none. */
class TextData(val text: String) {
    companion object {
        @JvmField val EMPTY = TextData("")
    }
}
