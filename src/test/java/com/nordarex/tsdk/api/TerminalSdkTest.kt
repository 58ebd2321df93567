package com.nordarex.tsdk.api

import com.nordarex.tsdk.api.callbacks.TerminalCreationFailure
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailureCause
import com.nordarex.tsdk.api.models.GlobalEndpoint
import com.nordarex.tsdk.api.models.PinPadConfiguration
import com.nordarex.tsdk.api.models.authorization.ClientCredentialsGrant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** createTerminal on an Android version the SDK doesn't support answers with that cause and no terminal. */
@RunWith(RobolectricTestRunner::class)
class TerminalSdkTest {
    @Test
    fun createTerminalOnAnUnsupportedOsVersionFailsWithThatCause() {
        var terminal: Terminal? = null
        var failure: TerminalCreationFailure? = null
        TerminalSdk.createTerminal(
            RuntimeEnvironment.getApplication(),
            TerminalSdk.Configuration(PinPadConfiguration()),
            GlobalEndpoint,
            ClientCredentialsGrant("scope", "client", "secret"),
        ) { t, f -> terminal = t; failure = f }
        assertNull(terminal)
        assertEquals(TerminalCreationFailureCause.UNSUPPORTED_ANDROID_OS_VERSION, failure?.cause)
    }
}
