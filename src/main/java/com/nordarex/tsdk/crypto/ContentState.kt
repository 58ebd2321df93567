package com.nordarex.tsdk.crypto

import android.os.Looper

/** Whether the transaction's content (the camera) is ready, and a wait for it to become so. */
abstract class ContentState {
    abstract fun isReady(): Boolean

    /** Waits on [looper] and calls [onReady] once ready; false when no wait could be started. */
    abstract fun waitForCameraReady(looper: Looper, onReady: () -> Unit): Boolean

    /** Ends a wait started by [waitForCameraReady]. */
    abstract fun cancelWait()

    companion object {
        /** Ends the wait of the state in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            (args[0] as ContentState).cancelWait()
            return null
        }
    }
}
