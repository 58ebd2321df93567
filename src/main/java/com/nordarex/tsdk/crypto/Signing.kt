package com.nordarex.tsdk.crypto

/** How a [ConfigRequest] is signed. */
interface Signing
