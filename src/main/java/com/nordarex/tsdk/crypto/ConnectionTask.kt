/*
 * Deferred action that first stores the connection's name and UUID on the session, then connects
 * with the context and listener.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import java.util.UUID

internal class ConnectionTask (private val session : PinpadSession,
    private val name : String,
    private val uuid : UUID?,
    private val context: Context,
    private val listener: FocusListener) : () -> Unit {
    override fun invoke () {
    	with(session) { storeConnection(name, uuid); connect(context, uuid, listener) }
    }
}
