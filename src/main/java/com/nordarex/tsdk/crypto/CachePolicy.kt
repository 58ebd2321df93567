package com.nordarex.tsdk.crypto

/** Whether a handle stays cached: always, unless it holds an error, or never. */
enum class CachePolicy { Always, UnlessError, Never }
