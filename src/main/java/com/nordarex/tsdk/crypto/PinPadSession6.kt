/*
 * Session state holding the pin pad type, a timeout fixed at construction and the current step
 * result.
 */
package com.nordarex.tsdk.crypto

class PinPadSession6(
    listener: SessionListener,
    source: ConfigSource?,
    hint: SessionHint
) : SessionState<SessionResult>(listener, source, hint, ReportStatus.scopedStorage) {
    lateinit var pinPadType: PinPadType
    /**
     * The session timeout is encoded to bytes with argument 5, then read back as a long.
     */
    val timeoutValue = ByteCodec.toLong(
        ByteCodec.toBytes(
            this.currentSession().timeout(),
            5
        )
    )
    var stepResult: StepResult = StepResult.INITIAL
}
