package com.nordarex.tsdk.crypto

/** The binder a panel holder is bound through. */
typealias DetailsScope = Binder
