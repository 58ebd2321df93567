/*
 * Supplies EnumByteMap with each HighlightColor's own code as its byte.
 */
package com.nordarex.tsdk.crypto

class HighlightColorByteMapper(values: Array<HighlightColor>) :
    EnumByteMap<HighlightColor>(values, 16) {

    override fun codeOf(value: HighlightColor): Byte = (value.code)

}
