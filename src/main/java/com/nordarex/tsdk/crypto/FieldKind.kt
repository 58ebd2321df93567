package com.nordarex.tsdk.crypto

/** Field kinds its callers pick between; plain values. */
enum class FieldKind { DEFAULT }
