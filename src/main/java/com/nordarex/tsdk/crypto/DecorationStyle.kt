package com.nordarex.tsdk.crypto

import java.io.Closeable

/** The characters a [Decorator] draws its lines from; read once, then closed. */
interface DecorationStyle : Closeable {
    fun chars(): CharArray
}
