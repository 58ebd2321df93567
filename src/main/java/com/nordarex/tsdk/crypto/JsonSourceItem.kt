package com.nordarex.tsdk.crypto

/** A [SourceItem] that goes into a report as JSON (through [ItemJson]). */
interface JsonSourceItem : SourceItem
