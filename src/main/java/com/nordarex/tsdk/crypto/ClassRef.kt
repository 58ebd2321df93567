package com.nordarex.tsdk.crypto

/** The owner a [TaggedTints] may name; its callers call no member of it. */
interface ClassRef
