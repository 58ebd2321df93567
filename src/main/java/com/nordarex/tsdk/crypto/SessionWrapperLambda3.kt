/*
 * Callback given to DeviceRequest. It reports true when an exception is held, then releases the
 * sink if ViewHandle.check accepts the session bytes as text.
 */
package com.nordarex.tsdk.crypto

internal class SessionWrapperLambda3(private val wrapper: SessionWrapper) : (ResultSink) -> Unit {
    override fun invoke(sink: ResultSink) {
        // Nothing returns after onResult, so the view check still runs.
        if (wrapper.exceptionHolder().hasException()) {
            sink.onResult(true)
        }
        val bs = wrapper.pinPadSession().bytes
        val text = if (bs == null) null else ByteRangeCopier.toText(bs)
        if (ViewHandle.check(wrapper.viewHandle(), text)) {
            sink.release()
        }
    }
}
