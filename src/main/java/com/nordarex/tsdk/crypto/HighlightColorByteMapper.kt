package com.nordarex.tsdk.crypto

class HighlightColorByteMapper(values: Array<HighlightColor>) :
    EnumByteAdapter<HighlightColor>(values, 16) {

    override fun mapByte(value: HighlightColor): Byte = (value.code)

}
