package com.nordarex.tsdk.crypto

/** An entity an [ItemStore] keeps. */
interface StoredItem
