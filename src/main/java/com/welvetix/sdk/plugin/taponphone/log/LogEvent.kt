/*
 * Describes one log report sent through ZECService as an event. It carries the interface's origin
 * and credentials, optional version, device and OS details, the active configuration, the
 * collected log entries and an optional error. The nested types only hold data; Error.createError
 * is the one place that derives values, by cutting parts out of a Log message.
 */
package com.welvetix.sdk.plugin.taponphone.log

import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.core.type.Environment
import com.welvetix.sdk.core.type.LogLevel
import com.welvetix.sdk.plugin.taponphone.extension.getMessageBetween

/**
 * Version, device, os and error are nullable, so readers must handle their absence; configuration
 * and logs are always set, though logs may be empty.
 */
data class LogEvent(
    override val origin: String,
    override val credentials: ZECService.Event.Credentials,
    val version: Version?,
    val device: Device?,
    val os: OperationSystem?,
    val configuration: Configuration,
    val logs: List<Log>,
    val error: Error?
): ZECService.Event {

    data class Configuration(
        val packageName: String,
        val applicationVersion: String,
        val logLevel: LogLevel,
        val timeout: Long,
        val isStrictMode: Boolean,
        val environment: Environment,
        val zoopNewApi: String
    )

    data class Device(
        val model: String,
        val manufacturer: String,
        val id: String,
        val type: String,
        val brand: String,
        val device: String,
        val product: String
    )

    /**
     * Every field is nullable, so an Error can hold a message without a parsed code or platform.
     */
    data class Error(
        val code: String?,
        val platform: String?,
        val message: String?
    ) {
        companion object {
            // Code is read from "code[...]", platform from the text before " error:".
            fun createError(log: Log) =
                Error(
                    message = log.message,
                    code = log.message.getMessageBetween("code[", "]"),
                    platform = log.message.getMessageBetween("", " error:")
                )
        }
    }

    /**
     * The message text is also the input that createError parses into an Error.
     */
    data class Log(
        val timestamp: Long,
        val level: LogLevel,
        val category: String,
        val message: String
    )

    data class OperationSystem(
        val codeName: String,
        val name: String,
        val sdk: String
    )

    data class Version(
        val sdk: String
    )
}
