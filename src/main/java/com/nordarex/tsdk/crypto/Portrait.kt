package com.nordarex.tsdk.crypto

/** What a [SecureChannel] decrypts card data against. */
class Portrait
