package com.nordarex.tsdk.crypto

/** The byte map of a set of values under the name the choice-set adapter extends. */
typealias BaseAdapter<T> = EnumByteMap<T>
