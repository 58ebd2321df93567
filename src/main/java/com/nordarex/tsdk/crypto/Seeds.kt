package com.nordarex.tsdk.crypto

/** Kinds of seed the container providers name as their dependency; plain values. */
enum class Seeds { KEY_SEED }
