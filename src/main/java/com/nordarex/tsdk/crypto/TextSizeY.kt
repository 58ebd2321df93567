/*
 * Maps TextSize entries to bytes through their code; any other enum fails the cast.
 */
package com.nordarex.tsdk.crypto

internal class TextSizeY(list: Array<TextSize>): RemoteViewsAdapter(list, 18) {
    override fun byteOf(e: Enum<*>): Byte = (e as TextSize).code()
}
