/*
 * Assembles a TerminalEngine from the caller's services. The callback is wrapped and registered as
 * both primary and secondary listener. One SessionLauncher over the session store feeds the
 * observer, forwarder and processor, and SessionBinder links these with the event handler before
 * everything goes to TerminalEngineImpl.
 */
package com.nordarex.tsdk.crypto

import kotlinx.coroutines.Dispatchers

object TerminalLogger {
    @JvmStatic
    fun create(
        init: InitConfig,
        encryption: EncryptionService,
        terminalSession: SessionStore,
        onTerminalCallback: TerminalCallback,
        encrypter: Encrypter,
        dispatcher: EventDispatcher
    ): TerminalEngine {
        val terminal = CallbackAdapter(onTerminalCallback)
        ListenerRegistry.addPrimary(terminal)
        ListenerRegistry.addSecondary(terminal)
        val handler = EventHandler(dispatcher)
        // The launcher is built first because the observer, forwarder and processor each take this
        // same instance.
        val launcher = SessionLauncher(terminalSession)
        val observer = SessionObserver(launcher)
        val forwarder = SessionEventForwarder(launcher, handler)
        val callbackWrapper = DefaultStreamOpener()
        val processor = SessionProcessor(launcher)
        SessionBinder.bind(forwarder, processor, observer, handler)
        return TerminalEngineImpl(
            observer, launcher, encryption, init,
            terminalSession, handler, forwarder, processor,
            callbackWrapper, encrypter, Dispatchers.Default
        )
    }

    // Relies on the interface's default behaviour.
    private class DefaultStreamOpener : StreamOpener2 {
        override fun open(binding: DispatcherM): DelayedRunner = super.open(binding)
    }
}
