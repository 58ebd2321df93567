package com.nordarex.tsdk.crypto

import java.io.Serializable

/**
 * Every request subtype carries ConfigFlags; sealed keeps subtypes in this package.
 */
sealed class RequestType(val flags: ConfigFlags) : Serializable
