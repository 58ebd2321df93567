/*
 * Compares two byte arrays with each other and with the session holder, then compares adapter
 * values with the holder's config params, reporting each finding to a ResultSink; invoke just
 * delegates to run.
 */
package com.nordarex.tsdk.crypto

import java.util.Arrays

internal class PinInputCallback(
    private val expected: ByteArray,
    private val actual: ByteArray,
    private val holder: ReaderSessionHolder
) : Function1<ResultSink, Unit> {
    override fun invoke(p1: ResultSink) {
        run(p1)
    }

    fun run(sink: ResultSink) {
        // No check returns early, so one run can make several sink calls.
        if (!Arrays.equals(expected, actual)) {
            sink.onMismatch()
        }
        if (!holder.check(actual)) {
            sink.onCheckFailed()
        }
        val params = holder.config().params()
        val terminal = holder.terminal()
        val sessionHolder = PinPadSessionHolder
        val container = sessionHolder.current()
        // The newer-value check runs only when the terminal enables the current container's name.
        if (terminal.isEnabled(container.name())) {
            val colorAdapter = ColorAdapter(holder.readerContext())
            val navBarParams = (colorAdapter.create() as NavBarController).next()
            // A positive compareTo means the adapter value orders after params.
            if (navBarParams.compareTo(params) > 0) {
                sink.onNewerAvailable()
            }
        }
        val heightAdapter = MinHeightAdapter(holder.readerContext())
        val navBarTitle = (heightAdapter.create() as NavBarTitleHolder).title()
        if (navBarTitle.compareTo(params) < 0) {
            sink.onOlderFound()
        }
    }
}
