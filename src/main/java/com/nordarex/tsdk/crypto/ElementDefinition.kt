package com.nordarex.tsdk.crypto

/** An element definition: its key, title, value set, format, source and description. */
class ElementDefinition(
    val key: String,
    val title: String,
    val values: Set<*>,
    val format: ElementFormat,
    val source: ElementSource,
    val description: String,
)
