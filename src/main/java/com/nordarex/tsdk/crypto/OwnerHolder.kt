package com.nordarex.tsdk.crypto

/** Plain dependency source the string decoders' containers name; read by the hidden machinery. */
object OwnerHolder {
    @JvmField
    var owner: Any? = null
}
