package com.nordarex.tsdk.crypto

import android.app.Activity

/** The SDK's host screen as its listeners call back into it: layout size, progress and the later steps. */
abstract class HostActivity : Activity() {
    abstract fun onSizeChanged(width: Int, height: Int)

    abstract fun onProgress(progress: Float, total: Float)

    abstract fun onTertiary()

    abstract fun onQuaternary()
}
