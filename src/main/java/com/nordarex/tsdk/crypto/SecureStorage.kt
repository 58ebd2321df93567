package com.nordarex.tsdk.crypto

/** The binder a secure store holder is linked through. */
typealias SecureStorage = Binder
