package com.nordarex.tsdk.crypto

/** The decoder-property resolution failure under the name the nav bar controller catches. */
typealias PropertyAccessException = ResolveException
