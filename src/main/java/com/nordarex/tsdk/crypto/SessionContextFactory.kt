/*
 * Builds a Session from a Context, a ServiceProvider, a currency code, a card scheme and an event
 * filter. create first builds an ErrorReporter, then a ServiceBundle of managers and pin-pad
 * parts. Next comes ColorProvider, which TimeoutPolicy takes along with the bundle and a new
 * SessionState. SessionBuilder finally receives the application context, the reporter, the
 * provider and the policy.
 */
package com.nordarex.tsdk.crypto

import android.content.Context

internal object SessionContextFactory {

    @JvmStatic
    fun create(
        context: Context,
        provider: ServiceProvider,
        currencyCode: String,
        cardScheme: String,
        eventFilter: EventFilter
    ): Session {

        // Only SessionBuilder gets the application context; TransactionErrorCause,
        // TsdkManualInitializer and ChannelOpener receive the Context as passed in.
        val appContext = context.applicationContext

        val errorReporter = ErrorReporter(
            provider = provider,
            transactionContext = TransactionErrorCause(provider, 28, context),
            eventFilter = eventFilter
        )
        val serviceBundle = ServiceBundle(
            provider = provider,
            keyManager = TsdkManualInitializer(context),
            pinManager = CredentialStore(),
            dukptManager = ChannelOpener(context, provider),
            currencyFormatter = LocaleFormatter(context.applicationContext, currencyCode, cardScheme),
            pinPadManager = Deactivator(PinCollector()),
            pinPadBackground = ErrorSuppressor(),
            pinPadButtons = PackageChecker(context.packageManager),
            pinPadLayout = LineBuffer(),
            pinPadTitle = TraceLogger(currencyCode),
            pinPadButtonsBackground = IconHolder(),
            pinPadButtonsSelectedBackground = BoundsProvider(StyleDefaults)
        )
        val preConnectService = ColorProvider(provider)
        // TimeoutPolicy depends on preConnectService and serviceBundle, so both must exist before
        // it; each create call makes its own SessionState.
        val timeOutManager = TimeoutPolicy(provider, SessionState(), serviceBundle, preConnectService)
        return SessionBuilder(
            context = appContext,
            errorReporter = errorReporter,
            serviceProvider = provider,
            timeoutManager = timeOutManager
        )
    }
}
