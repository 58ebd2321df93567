package com.nordarex.tsdk.crypto

/** Field length formats its callers pick between; plain values. */
enum class FieldFormat { FIXED, RANGED }
