package com.nordarex.tsdk.crypto

/** The binder a flag store holder is linked through. */
typealias StoreContext = Binder
