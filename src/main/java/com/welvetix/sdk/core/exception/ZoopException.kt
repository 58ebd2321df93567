/*
 * Root of the SDK's exception types; its constructors accept a message, a wrapped cause, or both.
 */
package com.welvetix.sdk.core.exception

open class ZoopException : Exception {

    @Suppress("unused")
    constructor(): super("unknown zoop exception")

    constructor(message: String) : super(message)
    /**
     * With only a cause, Exception takes its message from the cause's toString().
     */
    constructor(innerException: Exception): super(innerException)
    constructor(innerException: Throwable, message: String) : super(message, innerException)
}
