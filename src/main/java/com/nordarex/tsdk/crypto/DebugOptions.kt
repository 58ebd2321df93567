package com.nordarex.tsdk.crypto

/** Debug switches a [PlaceableView] touches when it is printed; it holds none yet. */
object DebugOptions
