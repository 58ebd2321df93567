/*
 * Coordinates startup: it registers activity lifecycle tracking, binds a service in the
 * background, and runs a connection whose outcome goes to a callback. All entry points are
 * synchronized on the object and run background work through one launcher, each job with its own
 * exception handler.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import com.nordarex.tsdk.api.Terminal
import com.nordarex.tsdk.api.models.Endpoint

internal object TrackerRegistry {
    /**
     * The launcher is obtained once, when the object is initialised, and is shared by setup and
     * start.
     */
    private val launcher: Launcher = ConfigHolder.dispatch(arrayOf<Any>(), -228449621, 228449623, System.currentTimeMillis().toInt()) as Launcher
    @Synchronized
    fun register(context: Context) {
        (context.applicationContext as android.app.Application).registerActivityLifecycleCallbacks(ActivityTracker)
    }

    @Synchronized
    fun setup(context: Context, stub: Boolean) {
        // Optionally registers lifecycle tracking, then binds the service in the background.
        if (stub) {
            register(context)
        }
        launcher.launch(LoggingExceptionHandler()) {
            ServiceBridge.bind(context)
        }
    }

    @Synchronized
    fun start(endpoint: Endpoint, crypto: Crypto, cryptoService: CryptoService, function: (Terminal?, SerializableSource?) -> Unit) {
        // Failures inside the block go to RegistrationExceptionHandler, which reports them through
        // the same callback.
        launcher.launch(exceptionHandler = RegistrationExceptionHandler(function)) {
            val result: SerialBase = ServiceBridge.connect(endpoint, crypto, cryptoService)
            // A SessionHolder3 result passes only an error context, while EmptyMarkerB passes a
            // new terminal. Any other result does not call the callback.
            if (result is SessionHolder3) {
                CallbackRunner.run { function(null, StorageContext(result.creationStep, result.stringHolder)) }
            } else if (result is EmptyMarkerB) {
                CallbackRunner.run { function(SessionTerminal(), null) }
            }
            // The bridge is closed only when isReady accepts the result, whichever branch ran.
            if (isReady(result)) ServiceBridge.close()
        }
    }
}
