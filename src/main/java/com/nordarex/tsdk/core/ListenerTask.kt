package com.nordarex.tsdk.core

class ListenerTask(
    private val taskName: String,
    private val reader: Connection.Reader,
    enabled: Boolean,
    private val settings: Settings
) : Task(taskName, true) {

    // The constructor flag is not used; settings are always applied with false.
    private val replace = false

    override fun runOnce(): Long {
        this.reader.applySettings(this.replace, this.settings)
        return -1L
    }
}
