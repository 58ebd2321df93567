package com.nordarex.tsdk.crypto

/** One encoded item of a [StringItemPair]. */
interface EncodedItem
