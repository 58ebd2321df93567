package com.nordarex.tsdk.crypto

/** An ALPN protocol the HTTP client can speak, with its identifier on the wire. */
enum class AlpnProtocol(private val protocol: String) {
    HTTP_1_1("http/1.1"),
    HTTP_2("h2"),
    H2_PRIOR_KNOWLEDGE("h2_prior_knowledge");

    override fun toString(): String = protocol
}
