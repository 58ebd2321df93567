package com.nordarex.tsdk.crypto

/** The binder a store holder is linked through. */
typealias Storage = Binder
