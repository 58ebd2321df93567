/*
 * Registers a status-request handler that flags the report for an invalid payload, a failed
 * integrity check or a version mismatch against the local settings.
 */
package com.nordarex.tsdk.crypto

internal class ViewCache(
    private val session: PinPadSession4,
    private val settings: DeviceSettings,
    private val listener: PayloadValidator,
) {

    fun start() {
        StatusRequest(session).onResponse { report: StatusReport ->
            val payload = session.find(StorageKeys.payloadKey())?.bytes()
            // With no stored payload, validation is skipped and nothing is flagged.
            if (payload != null && !listener.validate(payload)) {
                report.flagInvalidPayload()
            }
            if (session.contains(StorageKeys.checkKey().id()) && !IntegrityCheck.verify(session)) {
                report.flagCheckFailed()
            }
            val localVersion = settings.version()
            // The device version is queried only when a version key exists. For example, device 3
            // against local 2 gives compareTo > 0, so the report is flagged.
            if (session.contains(StorageKeys.versionKey().id())) {
                val deviceVersion = (VersionCommand(session).execute() as VersionResponse).version()
                if (deviceVersion.compareTo(localVersion) > 0) {
                    report.flagVersionAbove()
                }
            }
            // The supported version is queried on every response.
            val supportedVersion =
                (SupportedVersionCommand(session).execute() as SupportedVersionResponse).version()
            if (supportedVersion.compareTo(localVersion) < 0) {
                report.flagVersionBelow()
            }
        }
    }
}
