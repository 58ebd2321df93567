package com.nordarex.tsdk.crypto

/** One tint of a [TaggedTints]; its callers call no member of it. */
interface ForegroundTint
