package com.nordarex.tsdk.crypto

/** A plain key record; [rewrap] copies one. */
sealed class PlainRole

/** Holds the [ScopeBinding] of a key scope. */
class ScopeBinder(private val binding: ScopeBinding) : PlainRole() {
    companion object {
        @JvmStatic
        fun bindingOf(args: Array<Any?>, first: Int, second: Int, hash: Int): Any = (args[0] as ScopeBinder).binding
    }
}

/** A session key with its check value, issuer and optional display label. */
class SessionMarker(
    val key: AbstractSerial,
    val kcv: ByteArray,
    val issuedBy: String?,
    val issuerId: String?,
    val displayLabel: ByteArray?,
) : PlainRole()

/** A certificate's bytes with its mode and label. */
class CertificateBlock(
    val value: ByteArray,
    val mode: Int,
    val label: String?,
) : PlainRole()
