/*
 * Requests a Play Integrity token for a caller-supplied nonce and makes up to three attempts.
 * requestToken encodes the nonce, takes each attempt's timeout and delay from the RetryPolicy
 * through attemptTiming, and calls requestOnce, which waits on the Play task and reports start and
 * success events. Each failure is unwrapped, reported by kind and collected. Only timeouts and the
 * listed service error codes lead to another attempt.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityManager
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityServiceException
import com.google.android.play.core.integrity.IntegrityTokenRequest
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class IntegrityVerifier(
    context: Context,
    private val reporter: EventReporter,
) : IntegrityTokenProvider {

    private val integrityManager: IntegrityManager = IntegrityManagerFactory.create(context)

    override fun requestToken(
        cryptoNonce: ByteArray,
        cloudProjectNumber: Long,
        retryPolicy: RetryPolicy,
    ): IntegrityToken {
        // A nonce of the wrong length throws here, before any attempt or event report.
        val nonce = encodeNonce(cryptoNonce)
        val maxAttempts = 3

        val failures = mutableListOf<Throwable>()

        for (attempt in 1..maxAttempts) {
            val (timeoutMs, delayMs) = attemptTiming(retryPolicy, attempt)
            // A null delay skips the wait. The first attempt always gets a delay of 0.
            if (delayMs != null) {
                // An interrupted wait just moves on to the next attempt.
                try {
                    Thread.sleep(delayMs)
                } catch (e: Exception) {
                }
            }

            try {
                return requestOnce(nonce, timeoutMs, cloudProjectNumber)
            } catch (e: Exception) {
                // Tasks.await wraps task failures in ExecutionException. Unwrapping lets
                // reportFailure and isRetryable see the IntegrityServiceException. A wrapper with
                // no cause is kept as it is.
                val cause = if (e is ExecutionException) e.cause ?: e else e
                reportFailure(cause)
                failures.add(cause)

                if (!isRetryable(cause)) break
            }
        }

        // The list is never empty here, since every iteration either returns or adds a failure.
        // The first failure becomes the cause, and the later ones are attached as suppressed.
        throw IntegrityTokenException(failures.first()).also { error ->
            failures.drop(1).forEach { error.addSuppressed(it) }
        }
    }

    private fun requestOnce(
        nonce: String,
        timeoutMs: Long,
        cloudProjectNumber: Long,
    ): IntegrityToken {
        val tokenRequest = IntegrityTokenRequest.builder()
            .setCloudProjectNumber(cloudProjectNumber)
            .setNonce(nonce)
            .build()

        reporter.report(1, EventDetails.from(timeoutMs.toString()))

        val tokenResponse = Tasks.await(
            integrityManager.requestIntegrityToken(tokenRequest),
            timeoutMs,
            TimeUnit.MILLISECONDS,
        )

        // Only the first four characters of the token go into event 2. A null token gives null
        // details.
        reporter.report(2, tokenResponse.token()?.let { EventDetails.from(it.take(4)) })
        val integrityToken: String = tokenResponse.token()
        EventReporter.onTokenReceived(integrityToken)
        return IntegrityToken(integrityToken)
    }

    /**
     * Service errors are reported as event 5 with their error code, timeouts as 4, and anything
     * else as 3.
     */
    private fun reportFailure(t: Throwable) {
        if (t is IntegrityServiceException) {
            reporter.report(5, EventDetails.from(t.errorCode.toString()), t)
            return
        }

        if (t !is TimeoutException) {
            reporter.report(3, null, t)
            return
        }

        reporter.report(4, null, t)
    }

    /**
     * Returns true for Play Integrity error codes after which another attempt is made.
     */
    private fun isRetryableErrorCode(errorCode: Int): Boolean = when (errorCode) {
        -100, -17, -12, -8, -3 -> true
        else -> false
    }

    /**
     * For example, a service error with code -12 is retried, while a code outside the list ends
     * the loop.
     */
    private fun isRetryable(t: Throwable): Boolean {
        val code = (t as? IntegrityServiceException)?.errorCode

        if (t is TimeoutException) {
            return true
        }

        return code != null && isRetryableErrorCode(code)
    }

    /** Returns the timeout and the delay before the given attempt, counted from 1. */
    private fun attemptTiming(
        source: RetryPolicy,
        attempt: Int,
    ): Pair<Long, Long?> = when (attempt) {
        1 -> source.firstAttemptTimeoutMs() to 0L
        2 -> source.secondAttemptTimeoutMs() to source.secondAttemptDelayMs()
        3 -> source.laterAttemptTimeoutMs() to source.laterAttemptDelayMs()
        else -> {
            // With three attempts this branch is not reached. It reports event 6 and reuses the
            // later-attempt timing.
            reporter.report(6, EventDetails.from(attempt.toString()))
            source.laterAttemptTimeoutMs() to source.laterAttemptDelayMs()
        }
    }

    /** Converts the raw nonce bytes to the nonce string passed to [IntegrityTokenRequest]. */
    private fun encodeNonce(bytes: ByteArray): String {
        val encoded = NonceEncoder.encode(bytes)
        // Only nonces of 16 to 500 characters are passed on.
        if (encoded.length < 16 || encoded.length > 500) {
            throw IllegalArgumentException()
        }
        return encoded
    }
}
