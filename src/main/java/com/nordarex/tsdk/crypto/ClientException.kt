/*
 * Exception whose only public constructor leaves both cause and message null.
 */
package com.nordarex.tsdk.crypto

class ClientException private constructor(cause: Throwable?) : Exception(cause) {
    constructor() : this(null)
}
