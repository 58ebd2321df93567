package com.nordarex.tsdk.crypto

/**
 * Wraps complete() so it can be passed as a () -> Unit.
 */
internal class SessionTask (private val session : PinpadSession) : () -> Unit
{
    override fun invoke ()
	{
		with(session) { complete() }
    }
}
