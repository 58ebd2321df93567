/*
 * Builds one ordered list of device checks at construction and runs all of them when evaluate is
 * called. The strict-mode flag is read only in init, so a later change has no effect on an
 * existing instance.
 */
package com.welvetix.sdk.plugin.taponphone.capability

import com.welvetix.sdk.core.exception.ZoopCapabilityException
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.platform.PlatformService

internal class CapabilitiesService(
    private val configurationService: ConfigurationService,
    private val platformService: PlatformService
) {
    private val capabilities = mutableListOf<Capability>()

    init {
        // Device integrity checks only run in strict mode
        if (configurationService.isStrictMode) {
            capabilities.add(DeveloperModeCapability(platformService))
            capabilities.add(PrivilegedModeCapability(platformService))
            capabilities.add(HookCapability(platformService))
        }

        // These three checks are added in every mode, after any strict-mode checks.
        capabilities.add(EmulatorCapability(platformService))
        capabilities.add(NFCHardwareCapability(platformService))
        capabilities.add(NFCEnabledCapability(platformService))
    }

    @Throws(ZoopCapabilityException::class)
    fun evaluate() {
        // The first check that throws stops the loop and later checks do not run, so list order
        // decides which failure is reported.
        capabilities.forEach { it.evaluate() }
    }
}
