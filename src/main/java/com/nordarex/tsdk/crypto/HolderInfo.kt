package com.nordarex.tsdk.crypto

/** What a [HolderItem] may carry besides its slot. */
interface HolderInfo
