/*
 * Open, so it can be subclassed; an omitted message becomes "terminal activation".
 */
package com.welvetix.sdk.core.exception

open class ZoopTerminalActivationException constructor(
    override val message: String = "terminal activation",
) : ZoopTerminalException(message)
