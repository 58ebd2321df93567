package com.nordarex.tsdk.crypto

/** Plain holder of the car UUID length and garage id a decryptor is built with. */
open class DecryptBase(@JvmField val carUuidLength: Int, @JvmField val garageId: String?)
