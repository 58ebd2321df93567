/*
 * Holds a client id and secret beside the inherited scope. Each getter returns its stored string,
 * steps the two shared companion counters, and then throws only if a counter step is even.
 */
package com.nordarex.tsdk.api.models.authorization

class ClientCredentialsGrant(
    scope: String,
    private val clientIdValue: String,
    private val clientSecretValue: String
) : AuthorizationGrant(scope
) {
    companion object {
        private var flowCounter = 1
        private var branchCounter =  0
    }


    val clientId: String
        get() {
            // From the start value 1, step is 52, next is 113 and flowCounter becomes 113.
            // flowCounter stays odd, so next here is always odd.
            val step = flowCounter + 51
            branchCounter = step % 128
            val result = clientIdValue
            val next = branchCounter + 61
            flowCounter = next % 128
            // An even counter step ends in a NullPointerException.
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return result
        }

    val clientSecret: String
        get() {
            // branchCounter only ever receives an even step % 128, so next is odd and the secret
            // is returned.
            val base = branchCounter
            flowCounter = (base + 91) % 128
            val result = clientSecretValue
            val next = base + 21
            flowCounter = next % 128
            // An even counter step ends in a division by zero.
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }
}
