package com.nordarex.tsdk.crypto

internal class ResultHandler (private val session : PinpadSession,
	private val function : (PageModel) -> Unit) : (PageModel) -> Unit
{
	// The flag is read per result, so cancellation also stops later deliveries.
	override fun invoke(result: PageModel) {

		// Results are dropped once the session's flag is set.
		if (!session.cancelledFlag().get())
			function(result)
	}
}
