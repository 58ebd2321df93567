package com.nordarex.tsdk.crypto

import java.io.IOException

/**
 * Closes the wrapped sink at most once per request: the first close counts a write on [pool],
 * closes the sink and commits the request's editor.
 */
class SyncedCloser(
    private val pool: ConnectionPool,
    private val request: ConnectionPool.WriteRequest,
    sink: ByteSink
) : BaseCloseable(sink) {
    @Throws(IOException::class)
    override fun close() {
        // The check and mark under the pool lock make repeated or concurrent closes return early.
        synchronized(pool) {
            if (request.done) {
                return
            }
            request.markDone()
            pool.writeCount = pool.writeCount + 1
        }
        // If closing throws, commit is skipped and the request stays done.
        super.close()
        request.editor.commit()
    }
}
