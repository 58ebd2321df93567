/*
 * Groups six byte arrays handed on to KeyMaterialBase with an extra array, a trailing array and a
 * UUID held here. The accessors return those same references rather than copies. Every companion
 * function throws UnsupportedOperationException whenever it is called.
 */
package com.nordarex.tsdk.crypto

import java.util.UUID

/**
 * extraBytes comes second in the argument list but stays in this class, while the six arrays
 * around it go to the base constructor in their order.
 */
class KeyMaterial(
    first: ByteArray,
    private val extraBytes: ByteArray,
    second: ByteArray,
    third: ByteArray,
    fourth: ByteArray,
    fifth: ByteArray,
    sixth: ByteArray,
    private val uuid: UUID,
    private val trailingBytes: ByteArray
) : KeyMaterialBase(
    first,
    second,
    third,
    fourth,
    fifth,
    sixth
) {

    fun trailingBytes(): ByteArray {
        return trailingBytes
    }

    fun uuid(): UUID {
        return uuid
    }

    fun extraBytes(): ByteArray {
        return extraBytes
    }

    companion object {
        // The selectors pick a method from the SDK's hidden class table.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            throw UnsupportedOperationException()

        @JvmStatic
        fun create(name: String, material: Any?): KeyMaterial = throw UnsupportedOperationException()

        @JvmStatic
        fun resolveName(): String = throw UnsupportedOperationException()
    }
}
