package com.nordarex.tsdk.crypto

/** The labels a [LabelEntryResult] holds one of. */
class Labels {
    /** One label; its callers read no member of it. */
    class Entry
}
