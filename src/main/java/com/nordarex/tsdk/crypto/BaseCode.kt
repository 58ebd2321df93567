package com.nordarex.tsdk.crypto

import java.io.Serializable

/** Base of the SDK's short code values. */
abstract class BaseCode : Serializable
