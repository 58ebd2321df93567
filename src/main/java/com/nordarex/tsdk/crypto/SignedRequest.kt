/*
 * Extends ApiRequest by forwarding data to its constructor and adding read-only signature and
 * nonce strings.
 */
package com.nordarex.tsdk.crypto

class SignedRequest(
    data : String,
    val signature : String,
    val nonce : String
) : ApiRequest(data)
