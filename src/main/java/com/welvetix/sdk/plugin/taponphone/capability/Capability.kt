/*
 * A single device check whose evaluate returns normally on pass and throws ZoopCapabilityException
 * on failure.
 */
package com.welvetix.sdk.plugin.taponphone.capability

import com.welvetix.sdk.core.exception.ZoopCapabilityException

internal interface Capability {
    @Throws(ZoopCapabilityException::class)
    fun evaluate()
}
