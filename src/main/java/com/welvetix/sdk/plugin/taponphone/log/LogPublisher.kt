/*
 * Buffers log entries in memory and sends them as one event when an entry at a target level
 * arrives. Each onLog call appends a timestamped entry to a bounded list. An entry whose level is
 * in targetOutboundLevels calls send, which is throttled by lastDispatchingTime and dispatchTick.
 * A dispatch launches a coroutine on ioDispatcher that takes the pending list, adds session,
 * device, OS and configuration data, and posts the result through zecService.
 */
package com.welvetix.sdk.plugin.taponphone.log

import android.os.Build
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.platform.PlatformService
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.core.type.LogLevel
import com.welvetix.sdk.core.type.ZoopApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import kotlin.math.abs

internal class LogPublisher(
    private val configurationService: ConfigurationService,
    private val zecService: ZECService,
    private val platformService: PlatformService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : LogService.Interceptor {

    val scope: CoroutineScope = CoroutineScope(ioDispatcher)

    override fun onLog(level: LogLevel, category: String, message: String) =
        LogEvent.Log(System.currentTimeMillis(), level, category, message).let(::addLog)

    var lastDispatchingTime: Long = 0L

    private fun addLog(log: LogEvent.Log) {
        synchronized(pendingLogs) {
            // The buffer holds at most maxLogLines entries: with 150, adding the 151st first drops
            // the oldest entry at index 0.
            if (pendingLogs.size > maxLogLines - 1) {
                pendingLogs.removeAt(0)
            }
            pendingLogs.add(log)
        }
        onLogAdded(log)
    }

    private fun onLogAdded(log: LogEvent.Log) {
        val isReachedLevel = targetOutboundLevels.contains(log.level)

        // Entries below the target levels only wait in the buffer until a later target-level entry
        // triggers a send.
        if (!isReachedLevel) return

        send()
    }

    /**
     * Locks this instance so the throttle check and the timestamp update act as one step for
     * concurrent callers.
     */
    @Synchronized
    private fun send() {
        if (pendingLogs.isEmpty()) return

        // After a dispatch at 10,000 ms, lastDispatchingTime is 13,000. A send at 15,000 gives
        // 2,000, which is below 3,000, so it is skipped. A send at 16,000 gives 3,000 and goes
        // out.
        val isOnDispatchTick = abs(lastDispatchingTime - System.currentTimeMillis()) < dispatchTick
        if (isOnDispatchTick) return

        computeDispatchTime()

        scope.launch {
            val event = buildLogEvent()

            zecService.postEvent(event)
        }
    }

    private suspend fun buildLogEvent(): LogEvent {
        val logs = drainPendingLogs()
        // After reversal, index 0 is the newest entry, and it becomes the event's error only if
        // its level is a target level.
        val reachedLog = logs.getOrNull(0)?.takeIf { targetOutboundLevels.contains(it.level) }

        val credentials = ZECService.Event.Credentials(
            marketplace = configurationService.session.marketplace,
            seller = configurationService.session.seller,
            terminal = configurationService.session.terminal
        )

        val sdkVersion = LogEvent.Version(
            sdk = ZoopApi.version.name,
        )

        val device = LogEvent.Device(
            model = Build.MODEL,
            manufacturer = Build.MANUFACTURER,
            id = Build.ID,
            type = Build.TYPE,
            brand = Build.BRAND,
            device = Build.DEVICE,
            product = Build.PRODUCT
        )

        val operationSystem = LogEvent.OperationSystem(
            codeName = Build.VERSION.CODENAME,
            name = Build.VERSION.RELEASE ?: Build.VERSION.CODENAME,
            sdk = Build.VERSION.SDK_INT.toString()
        )

        val configuration = LogEvent.Configuration(
            packageName = platformService.applicationData.packageName,
            applicationVersion = platformService.applicationData.applicationVersion,
            logLevel = configurationService.logLevel,
            timeout = configurationService.timeout,
            isStrictMode = configurationService.isStrictMode,
            environment = configurationService.environment,
            zoopNewApi = configurationService.zoopNewApi
        )

        return LogEvent(
            "sdk_log",
            credentials,
            sdkVersion,
            device,
            operationSystem,
            configuration,
            logs,
            reachedLog?.let { log -> LogEvent.Error.createError(log) }
        )
    }

    private fun computeDispatchTime() {
        // Storing a time one tick ahead makes the skip window in send run from the dispatch until
        // two ticks later.
        lastDispatchingTime = System.currentTimeMillis() + dispatchTick
    }

    var maxLogLines = 150

    var targetOutboundLevels: ArrayList<LogLevel> =
        arrayListOf(LogLevel.Critical, LogLevel.Error)

    var dispatchTick = 3000

    /**
     * Declared after maxLogLines, so the initial capacity reads its value.
     */
    private var pendingLogs: MutableList<LogEvent.Log> = Collections.synchronizedList(
        ArrayList(maxLogLines)
    )

    private suspend fun drainPendingLogs(): List<LogEvent.Log> =
        withContext(ioDispatcher) {
            val snapshot: MutableList<LogEvent.Log>

            // The swap runs under the current list's lock, so an addLog that holds that lock
            // finishes before the list is handed off, and later entries go to the fresh list. The
            // reversed copy puts the newest entry first.
            synchronized(pendingLogs) {
                snapshot = pendingLogs
                pendingLogs = Collections.synchronizedList(
                    ArrayList(maxLogLines)
                )
            }

            return@withContext snapshot.reversed()
        }


}
