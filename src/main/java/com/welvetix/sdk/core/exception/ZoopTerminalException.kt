/*
 * Open base for terminal errors; the no-arg constructor supplies a fixed message.
 */
package com.welvetix.sdk.core.exception

open class ZoopTerminalException : ZoopException {

    @Suppress("unused")
    constructor(): super("cannot activate terminal")

    constructor(message: String) : super(message)
}
