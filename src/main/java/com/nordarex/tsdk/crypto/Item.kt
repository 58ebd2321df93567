package com.nordarex.tsdk.crypto

/** The named list entry under the name the crypto callers use. */
typealias Item = com.nordarex.tsdk.core.Item

/** A mutable collection of [Item]s, as the list copier builds it. */
class ItemCollection : ArrayList<Item>()
