/*
 * Manages a session payload. Load first tries the listener's cached session and rejects one that
 * is missing or nearly expired, then lets Resolver decide whether to fetch a fresh one from the
 * store. A fetch checks the fields of a signed request and turns the relative expiry into an
 * absolute time. Each session it builds is saved through the listener, so later loads can find it
 * in the cache.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.impl.EncodedPayload

internal class SessionManager2 private constructor(
    private val store: SessionStore,
    private var request: ApiRequest,
    private val kind: Tokens.Kinds,
    private val listener: ListenerContract = ListenerHolder2()
) {

    /**
     * Synchronized so that the cache check and any follow-up fetch run as one step per instance.
     */
    @Synchronized
    fun load(launch: LaunchResult = LaunchResult.DEFAULT): NonInstantiable =
        Resolver.resolve(guardedFetch(), launch) { current() }

    fun setProvider(function: () -> Pair<String, Int>) {
        store.setProvider(function)
    }

    companion object ChecksumCalculator2 {

        private fun fetch(px1: SessionManager2): NonInstantiable {
            ErrorLogger.log(170002)

            val keyed = px1.request as? SignedRequest
            if (keyed != null) {
                // A signed request with an empty key id or token fails before the store is
                // contacted.
                if (keyed.keyId.isEmpty()) {
                    return Failure(Failure.Reason.MISSING_FIELDS)
                }
                if ((px1.request as SignedRequest).token.isEmpty()) {
                    return Failure(Failure.Reason.MISSING_FIELDS)
                }
            }

            // Exceptions thrown by the store become a FAILED result instead of propagating.
            return runCatching { px1.store.fetch(px1.request) }.fold(
                onSuccess = { parsed ->
                    if (parsed.id == null || parsed.token == null || parsed.expiresIn == null) {
                        Failure(Failure.Reason.INCOMPLETE)
                    } else {
                        val session = try {
                            EncodedPayload(parsed.id, parsed.token, offset(parsed.expiresIn), px1.kind)
                        } catch (e: Exception) {
                            return Failure(Failure.Reason.EXCEPTION, e)
                        }
                        // Saving before returning lets the next load hit the cache.
                        px1.listener.save(session)
                        Success(session)
                    }
                },
                onFailure = { Failure(Failure.Reason.FAILED, it as? Exception) }
            )
        }

        /**
         * Example: with expiresIn 3600 and Clock2.now() at 1000, the expiry is 4600.
         */
        private fun offset(i: Int): Long =
            Clock2.now() + i

        private fun loadCached(px1: SessionManager2): NonInstantiable {
            val qn1 = px1.listener.load()
                ?: run {
                    ErrorLogger.log(170000)
                    return Failure(Failure.Reason.NOT_FOUND)
                }

            // With now at 1000, an expiry of 1030 still passes, but 1029 fails.
            return if (isNearExpiry(qn1)) {
                ErrorLogger.log(170001)
                Failure(Failure.Reason.EXPIRED)
            } else {
                Success(qn1)
            }
        }

        // A stored session within 30 of its expiry counts as expired.
        private fun isNearExpiry(qn1: EncodedPayload): Boolean =
            Clock2.now() + 30L > qn1.expiry()
    }

    private fun current(): NonInstantiable {
        return ChecksumCalculator2.fetch(this)
    }

    private fun guardedFetch(): NonInstantiable {
        return loadCached(this)
    }
}
