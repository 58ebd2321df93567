package com.nordarex.tsdk.crypto

/** What a [HintProvider] resolves a [HintRequest] to. */
interface HintResult
