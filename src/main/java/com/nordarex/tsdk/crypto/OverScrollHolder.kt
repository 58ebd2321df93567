package com.nordarex.tsdk.crypto

/** Marker of the SDK's small value holders ([Flag], [LongHolder]). */
interface OverScrollHolder
