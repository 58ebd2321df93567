package com.nordarex.tsdk.crypto

/** An entry built from its parameters, with an optional extra value. */
open class ParamsEntry(val params: Any, val extra: Any?)
