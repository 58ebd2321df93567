package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation

/** A suspending task whose steps [SuspendTaskContinuation] resumes. */
interface SuspendTask {
    fun proceed(continuation: Continuation<Any?>): Any?
}
