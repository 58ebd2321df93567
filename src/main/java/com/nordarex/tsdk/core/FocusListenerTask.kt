/*
 * Passes the settings held in the shared ObjectRef to the listener's onSettings. The element is
 * read when the task runs, then -1 is returned.
 */
package com.nordarex.tsdk.core

import kotlin.jvm.internal.Ref

class FocusListenerTask(
    private val taskName: String,
    private val connection: Connection,
    private val settings: Ref.ObjectRef<Settings>
) : Task(taskName, true) {

    override fun runOnce(): Long {
        this.connection.listener().onSettings(connection, this.settings.element)
        return -1L
    }
}
