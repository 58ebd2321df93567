package com.nordarex.tsdk.core

import kotlin.jvm.internal.Ref

class FocusListenerTask(
    private val _key: String,
    private val self: Connection,
    private val listener: Ref.ObjectRef<Settings>
) : Task(_key, true) {

    override fun runOnce(): Long {
        this.self.listener().onSettings(self, this.listener.element)
        return -1L
    }
}
