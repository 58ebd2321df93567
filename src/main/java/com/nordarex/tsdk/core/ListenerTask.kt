package com.nordarex.tsdk.core

class ListenerTask(
    private val _key: String,
    private val self: Connection.Reader,
    enabled: Boolean,
    private val listener: Settings
) : Task(_key, true) {

    // The constructor flag is not used; settings are always applied with false.
    private val replace = false

    override fun runOnce(): Long {
        this.self.applySettings(this.replace, this.listener)
        return -1L
    }
}
