/*
 * Internal-only subtype of ZoopException that requires a message.
 */
package com.welvetix.sdk.core.exception

internal class ZoopCapabilityException(message: String): ZoopException(message)
