package com.nordarex.tsdk.crypto

/**
 * Holder bound to the discretionary tag data, backed by a [TextDecoder4].
 */
class TagDataSource(owner: Owner): BaseHolder<TextDecoder4>(owner, BaseTag.discretionaryTagData, TextDecoder4()) {}
