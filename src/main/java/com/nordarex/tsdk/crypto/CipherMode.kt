package com.nordarex.tsdk.crypto

/** A mode [ValueFactory] makes a [SelectHandle] for; [value] is the source the handle is made for. */
internal interface CipherMode {
    fun value(): HandleSource
}
