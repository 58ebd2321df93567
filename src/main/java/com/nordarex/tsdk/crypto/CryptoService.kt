package com.nordarex.tsdk.crypto

/** A service the provider loads by name and the tracker hands on to the bridge. */
interface CryptoService
