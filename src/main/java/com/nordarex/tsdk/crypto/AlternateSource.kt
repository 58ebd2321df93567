package com.nordarex.tsdk.crypto

/** The binder a [DetailsFieldAdapter] is bound through. */
typealias AlternateSource = Binder
