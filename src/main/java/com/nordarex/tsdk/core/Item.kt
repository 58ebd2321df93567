package com.nordarex.tsdk.core

/** A named entry of a token policy or item list. */
open class Item(val name: String? = null)
