/*
 * An Exception whose only public constructor creates it with no cause.
 */
package com.nordarex.tsdk.crypto

class TerminalSessionCallback private constructor(cause: Throwable?) : Exception(cause) {
    constructor() : this(null)
}
