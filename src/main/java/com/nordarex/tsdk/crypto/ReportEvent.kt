package com.nordarex.tsdk.crypto

/** What the [Bridge] makes of a [Frame] for the [Reporter]; the hidden table builds it. */
interface ReportEvent
