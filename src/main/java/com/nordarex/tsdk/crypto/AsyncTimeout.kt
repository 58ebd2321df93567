package com.nordarex.tsdk.crypto

import java.io.IOException

/** Okio's AsyncTimeout, with its timeout exception open to the sources it guards. */
open class AsyncTimeout : okio.AsyncTimeout() {
    public override fun newTimeoutException(cause: IOException?): IOException = super.newTimeoutException(cause)

    companion object {
        /** Leaves the timeout (args = [timeout]); true when it timed out. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as AsyncTimeout).exit()
    }
}
