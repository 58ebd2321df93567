package com.nordarex.tsdk.crypto

/** An [EnumByteMap] over any enum whose byte for each value comes from [RenderAnimation]. */
abstract class AdapterBase(values: Array<out Enum<*>>, defaultValue: Enum<*>) :
    EnumByteMap<Enum<*>>(arrayOf<Enum<*>>(*values), defaultValue) {

    abstract fun RenderAnimation(action: Enum<*>): Byte

    override fun codeOf(value: Enum<*>): Byte = RenderAnimation(value)
}
