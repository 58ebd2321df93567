package com.nordarex.tsdk.crypto

import java.io.Serializable

/** The detail a [DetailedCancelReason] carries. */
open class CancelDetail : Serializable
