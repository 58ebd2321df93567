package com.nordarex.tsdk.crypto

/** The mode a container passes as itself; its callers read no member of it. */
object DefaultY
