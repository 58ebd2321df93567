package com.nordarex.tsdk.crypto

class StringPair(val label: String, val value: String) : EntryBase() {
    init {
        StringPresets.require(label)
        // Labels must be exactly ten characters long
        if (label.length != 10) {
            throw SdkException(1005, label)
        }
    }

    companion object
}
