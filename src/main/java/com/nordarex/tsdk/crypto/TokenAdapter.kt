/*
 * Maps each Token to its own byte code for the EnumByteMap base.
 */
package com.nordarex.tsdk.crypto

class TokenAdapter internal constructor(tokens: Array<Token>) : EnumByteMap<Token>(tokens, 3004) {
    override fun codeOf(value: Token): Byte = value.code
}
