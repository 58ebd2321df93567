package com.nordarex.tsdk.crypto

/** The binder a [KeyBufferHolder] is linked through, like [SecureStorage] and [DetailsScope]. */
typealias KeyRange = Binder
