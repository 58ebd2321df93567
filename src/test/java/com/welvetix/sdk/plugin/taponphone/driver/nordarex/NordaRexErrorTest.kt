package com.welvetix.sdk.plugin.taponphone.driver.nordarex

import com.nordarex.tsdk.api.callbacks.TransactionNotAuthorisedReason
import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.exception.ZoopPaymentException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The driver turns the SDK's failure reasons into the exception types the plugin's handlers catch. */
class NordaRexErrorTest {
    private enum class UnknownReason { SOMETHING }

    @Test
    fun aMappedReasonBuildsItsOwnTypeAndAnUnmappedOneAPlainZoopException() {
        val decline = NordaRexError.createNordaRexException(TransactionNotAuthorisedReason.ONLINE_DECLINED)
        assertTrue(decline is ZoopPaymentException)
        assertTrue(decline.message!!.contains("code[2001]"))
        assertEquals(ZoopException::class.java, NordaRexError.createNordaRexException(UnknownReason.SOMETHING).javaClass)
    }
}
