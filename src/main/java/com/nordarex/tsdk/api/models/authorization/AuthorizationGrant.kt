/*
 * Sealed base that keeps a scope string and returns it unchanged from the scope getter, updating
 * two shared companion counters on each read.
 */
package com.nordarex.tsdk.api.models.authorization

sealed class AuthorizationGrant(private val scopeValue: String
) {
    companion object{
        private var flowCounter = 1
        private var branchCounter = 0
    }

    val scope: String
        get() {
            // Counter bookkeeping; it does not change the returned value.
            val base = branchCounter
            // With branchCounter still at 0, flowCounter is set to 45 and then 59.
            flowCounter = (base + 46 - 1) % 128
            val result = scopeValue
            flowCounter = (base + 59) % 128
            return result
        }

}
