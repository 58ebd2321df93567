package com.nordarex.tsdk.crypto

/** The token a [SeparatorProvider] hands out. */
interface Separator
