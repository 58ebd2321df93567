/*
 * Subclasses DecryptBase without adding any behaviour of its own.
 */
package com.nordarex.tsdk.crypto

/**
 * Passes both arguments unchanged to DecryptBase; garageId may be null.
 */
class DecryptDefault(carUuidLength: Int, garageId: String?) :
    DecryptBase(carUuidLength, garageId)
