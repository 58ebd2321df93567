package com.nordarex.tsdk.crypto

/** The library version a [TokenBinding] binds its token to. */
interface LibraryVersion
