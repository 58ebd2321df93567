package com.nordarex.tsdk.crypto

/** How a container resolves its vertical position. */
enum class YHolder { DEFAULT }
