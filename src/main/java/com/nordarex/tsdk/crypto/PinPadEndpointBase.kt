package com.nordarex.tsdk.crypto

/** A PIN pad endpoint: its default reference and whether its settings are valid. */
abstract class PinPadEndpointBase {
    abstract fun getDefaultRef(): EndpointRef

    abstract fun isValid(): Boolean
}
