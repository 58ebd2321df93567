package com.nordarex.tsdk.crypto

/** The body an [OptionalRoute] may carry; its callers call no member of it. */
interface ChunkBody
