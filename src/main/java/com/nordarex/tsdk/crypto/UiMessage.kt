package com.nordarex.tsdk.crypto

/**
 * One of the line sources the environment check reads. Where its lines come from is named by a
 * hidden string, which is not decoded in this build, so it gives no lines.
 */
class UiMessage : StringSource {
    override fun getStrings(): List<String> {
        throw UnsupportedOperationException()
    }
}
