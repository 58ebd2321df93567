package com.nordarex.tsdk.crypto

class LabelPair(val label: String, val value: String) : ValueBase() {
    init {
        CodeChecks.check(label)
        // Labels must be exactly ten characters long
        if (label.length != 10) {
            throw SdkException(1005, label)
        }
    }

    companion object
}
