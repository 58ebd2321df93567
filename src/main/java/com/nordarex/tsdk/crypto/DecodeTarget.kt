package com.nordarex.tsdk.crypto

/** What a [DecodeFilter]'s predicate is tested on. */
interface DecodeTarget
