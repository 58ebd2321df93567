package com.nordarex.tsdk.crypto

/** The store that hands [StringDecryptor11] its starting bytes: the one [StorageProvider] is. */
typealias SdkRuntime = StorageProvider
