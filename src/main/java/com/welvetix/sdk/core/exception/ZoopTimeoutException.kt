/*
 * Timeout error with a fixed message that only code inside the SDK module can construct.
 */
package com.welvetix.sdk.core.exception

class ZoopTimeoutException internal constructor() : ZoopException("timeout")
