package com.welvetix.sdk.plugin.taponphone.log

import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.platform.InternalAndroidPlatformService
import com.welvetix.sdk.core.service.zec.ConfirmTransactionResult
import com.welvetix.sdk.core.service.zec.CreateNordaRexTerminalResult
import com.welvetix.sdk.core.service.zec.SendMessageResponse
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.core.type.LogLevel
import com.welvetix.sdk.core.type.Session
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference

/** Critical logs reach the payments backend as events, with the lower-level logs buffered before them. */
@RunWith(RobolectricTestRunner::class)
class LogPublisherTest {
    private val events = mutableListOf<ZECService.Event>()
    private val zec = object : ZECService {
        override suspend fun createNordaRexTerminal(request: ZECService.CreateNordaRexTerminalRequest): CreateNordaRexTerminalResult? = null
        override suspend fun changeTransactionConfirmationStatusWithNordaRex(request: ZECService.ConfirmTransactionRequest): ConfirmTransactionResult? = null
        override suspend fun postEvent(event: ZECService.Event): SendMessageResponse? { events.add(event); return null }
    }

    @Test
    fun criticalLogPostsTheBufferNewestFirstThenThrottles() {
        val configuration = ConfigurationService().apply { session = Session("mkt", "seller", "term-1", "key") }
        val logService = InternalLogService(null, configuration)
        logService.addInterceptor(
            LogPublisher(configuration, zec, InternalAndroidPlatformService(WeakReference(RuntimeEnvironment.getApplication())), Dispatchers.Unconfined)
        )

        logService.info("TapOnPhone", "started")
        assertEquals(0, events.size)

        logService.critical("NordaRex", "acquirer error: code[51] declined")
        assertEquals(1, events.size)
        val event = events[0] as LogEvent
        assertEquals(ZECService.Event.Credentials("mkt", "seller", "term-1"), event.credentials)
        assertEquals(listOf("acquirer error: code[51] declined", "started"), event.logs.map { it.message })
        assertEquals(LogLevel.Critical, event.logs[0].level)
        assertEquals("51", event.error?.code)
        assertEquals("acquirer", event.error?.platform)

        logService.error("TapOnPhone", "second failure")
        assertEquals(1, events.size)
    }

    @Test
    fun aFullBufferDropsItsOldestLog() {
        val configuration = ConfigurationService().apply { session = Session("mkt", "seller", "term-1", "key") }
        val logService = InternalLogService(null, configuration)
        val publisher = LogPublisher(configuration, zec, InternalAndroidPlatformService(WeakReference(RuntimeEnvironment.getApplication())), Dispatchers.Unconfined)
        publisher.maxLogLines = 2
        logService.addInterceptor(publisher)

        listOf("a", "b", "c").forEach { logService.info("TapOnPhone", it) }
        logService.critical("TapOnPhone", "x")
        assertEquals(listOf("x", "c"), (events.single() as LogEvent).logs.map { it.message })
    }
}
