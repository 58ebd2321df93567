/*
 * Reads a card through the transport and picks one of three paths from the reader's state.
 * COMPLETED builds a FINISHED read request. IDLE builds a STARTED one. CARD_DETECTED prepares the
 * owner and hands the work to CardReadRunner. Any other state throws ReaderException with code 32
 * and the response details. Lookups on the transport, response and owner go through static keyed
 * dispatch calls. Every path advances the companion counters, which all instances share.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class CardReadFlow(
    private val owner: Owner,
    private val transport: Transport,
    private val requestBuilder: RequestBuilder,
    private val resultHolder: ResultHolder,
    private val dispatcher: SessionDispatcher,
    private val delayedRunner: DelayedRunner,
    private val bridge: ReflectionBridge
) {
    suspend fun readCard(): EventResult {
        // Keyed call into the transport; it may suspend and resumes with the reader's response.
        val response = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            Transport.dispatch(arrayOf<Any?>(transport, continuation), 609269511, -609269508,
                System.identityHashCode(transport))
        } as ReadResponse
        // The state is pulled from the response through the same keyed dispatch, passing the
        // response's identity hash.
        val state = ReadResponse.dispatch(arrayOf<Any?>(response), 949611815, -949611813,
            System.identityHashCode(response)) as ReaderState
        return when (state) {
            ReaderState.COMPLETED -> buildResult()
            ReaderState.IDLE -> {
                val start = startRead()
                // The counters move only after startRead returns, and its result is passed through
                // unchanged.
                val next = guardCounter + 111
                guardMirror = next % 128
                start
            }
            ReaderState.CARD_DETECTED -> runRead(response)
            else -> throw ReaderException(32, response.details().toString())
        }
    }

    /**
     * The bridge is called on the owner before the request is built, so the request is built after
     * that call.
     */
    private fun startRead(): EventResult {
        val entry = guardCounter + 35
        guardMirror = entry % 128
        ReflectionBridge.dispatch(arrayOf<Any?>(owner), 1467806678, -1467806678,
            System.currentTimeMillis().toInt())
        val result = requestBuilder.readCard(owner, transport, ResultSource.CARD_READER,
            phase = ReadPhase.STARTED, retry = false)
        val exit = guardCounter + 7
        guardMirror = exit % 128
        return result
    }

    private suspend fun runRead(response: ReadResponse): EventResult {
        // The three values from the response, two Ints and the settings, may each be null.
        owner.clearAnimation(
            ReadResponse.dispatch(arrayOf<Any?>(response), -971238420, 971238424,
                System.identityHashCode(response)) as Int?,
            ReadResponse.dispatch(arrayOf<Any?>(response), 1378587389, -1378587388,
                System.identityHashCode(response)) as Int?,
            ReadResponse.dispatch(arrayOf<Any?>(response), 1816300930, -1816300927,
                System.identityHashCode(response)) as EmvSettings?
        )
        delayedRunner.hideTimeoutNotice()
        val config = (Owner.dispatch(arrayOf<Any?>(owner), 915585916, -915585914,
            System.identityHashCode(owner)) as EmvSettings).config()
        val terminalLabel: String?
        if (config != null) {
            terminalLabel = config.terminal()?.label()
        } else {
            val next = guardCounter + 103
            guardMirror = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            terminalLabel = null
        }
        owner.safeNav(terminalLabel)
        val current = owner.safeAppearanceAnimation()
        // A non-null appearance value is decoded and bound as a DispatchException, and the owner
        // is marked AVAILABLE. Otherwise the owner is marked UNAVAILABLE.
        if (current != null) {
            resultHolder.bindTo(DispatchException(TextCodec.decode(current, 2)))
            owner.updateAvailability(Availability.AVAILABLE)
        } else {
            owner.updateAvailability(Availability.UNAVAILABLE)
        }
        // The runner is built fresh for each read and shares this flow's holder, dispatcher and
        // delayed runner.
        val result = CardReadRunner(requestBuilder, bridge)
            .run(owner, transport, dispatcher, resultHolder, delayedRunner)
        // With guardMirror at 1, exit is 46, which is even, so the result is returned.
        val exit = guardMirror + 45
        guardCounter = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    private fun buildResult(): EventResult {
        val entry = guardCounter + 15
        guardMirror = entry % 128
        ReflectionBridge.dispatch(arrayOf<Any?>(owner), 1467806678, -1467806678,
            System.currentTimeMillis().toInt())
        // This differs from startRead only in the FINISHED phase and the parity check on exit.
        val result = requestBuilder.readCard(owner, transport, ResultSource.CARD_READER,
            phase = ReadPhase.FINISHED, retry = false)
        val exit = guardMirror + 13
        guardCounter = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    private companion object {
        // Integrity counters advanced on each pass; an unexpected parity aborts with a NullPointerException.
        var guardCounter = 0
        var guardMirror = 1
    }
}
