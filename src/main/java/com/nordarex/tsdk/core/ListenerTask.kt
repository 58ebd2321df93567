package com.nordarex.tsdk.core

class ListenerTask(
    private val taskName: String,
    private val reader: Connection.Reader,
    enabled: Boolean,
    private val settings: Settings
) : Task(taskName, true) {

    // The constructor flag says whether these settings replace the previous ones rather than merge into them.
    private val replace = enabled

    override fun runOnce(): Long {
        this.reader.applySettings(this.replace, this.settings)
        return -1L
    }
}
