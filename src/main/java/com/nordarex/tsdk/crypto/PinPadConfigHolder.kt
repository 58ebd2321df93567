package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.PinPadConfiguration

/** The current PIN pad configuration and the keys a session stores its binding and record under. */
object PinPadConfigHolder {
    @Volatile
    @JvmStatic
    var pinPadConfiguration: PinPadConfiguration? = null

    @JvmField
    val bindingKey = Any()

    @JvmField
    val recordKey = Any()
}
