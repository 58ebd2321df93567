package com.nordarex.tsdk.crypto

/** What a [HintProvider] is asked to resolve. */
interface HintRequest
