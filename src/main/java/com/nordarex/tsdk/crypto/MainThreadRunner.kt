/*
 * Posts each task to the main looper's queue and returns before it runs.
 */
package com.nordarex.tsdk.crypto

import android.os.Handler
import android.os.Looper

object MainThreadRunner : (() -> Unit) -> Unit {
    override fun invoke(task: () -> Unit) {
        Handler(Looper.getMainLooper()).post(task)
    }
}
