package com.nordarex.tsdk.crypto

/** Where an [ElementDefinition] comes from; plain values. */
enum class ElementSource { DEFAULT }
