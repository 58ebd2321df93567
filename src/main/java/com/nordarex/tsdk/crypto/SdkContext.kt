package com.nordarex.tsdk.crypto

import android.content.Context
import java.util.concurrent.CompletableFuture

/**
 * Holds the SDK [Context] and produces an [InitResult] from a check that is run through [mainThreadRunner].
 */
class SdkContext private constructor(
    context: Context,
    private val mainThreadRunner: (() -> Unit) -> Unit = MainThreadRunner
) : SdkComponent {

    private val ctx = context
    private val bindingRef: Binding = Binding.DEFAULT

    // Runs the check through the runner, waits for its outcome and picks the matching result.
    override fun initialize(): InitResult {
        val future = CompletableFuture<Boolean>()
        mainThreadRunner(ContextInitTask(this, future))
        return if (future.get()) {
            InitResultFactory.dispatch(
                arrayOf(this), -1504399827, 1504399829, System.currentTimeMillis().toInt()
            ) as InitResult
        } else {
            InitResultFactory.dispatch(
                arrayOf(this), 1434510462, -1434510462, System.currentTimeMillis().toInt()
            ) as InitResult
        }
    }

    override fun getBinding(): Binding {
        return bindingRef
    }

    companion object Completer {
        @JvmStatic
        fun complete(future: CompletableFuture<Boolean>, a: Int, b: Int) {
            future.complete(a != b)
        }

        @JvmStatic
        fun contextOf(instance: SdkContext): Context = instance.ctx
    }
}
