package com.nordarex.tsdk.crypto

import android.content.Context
import java.util.UUID

/** The session a [SecureChannel] wraps: it builds the requests, sends them and reads their results. */
interface SessionChannel {
    fun attach(pinPad: PinPad, context: Context)
    fun encrypt(key: ByteArray, chData: ByteArray, pan: Mask): Request
    fun encryptResult(response: Response, pan: Mask): EncryptResult
    fun decrypt(chData: ByteArray, portrait: Portrait): Request
    fun decryptResult(response: Response): Pair<ByteArray, ByteArray>
    fun nextBytes(count: Int): ByteArray

    /** Gives [PreparedKeys] or a [PreparedResponse], as the caller asks. */
    fun prepare(context: SessionContext, first: ByteArray, second: ByteArray, third: ByteArray, fourth: ByteArray): Any
    fun lookup(context: SessionContext, name: UUID, key: ByteArray): LookupResult
    fun describe(context: SessionContext, key: ByteArray, kName: String): DescribeResult
    fun name(): String?

    /** Whether requests to [url] are sealed with a key. */
    fun hasKey(url: String): Boolean
    fun result(request: Request): Response
}

/** The context a [SessionChannel] prepares, looks up and describes keys in. */
class SessionContext
