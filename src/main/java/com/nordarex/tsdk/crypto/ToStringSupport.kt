package com.nordarex.tsdk.crypto

/** Referenced by toString() overrides that print no field values. */
object ToStringSupport
