package com.nordarex.tsdk.crypto

/**
 * Options applied to a [ReadCommand] before it is run.
 */
internal object Callback4 : (ReadOptions) -> Unit {
    override fun invoke(options: ReadOptions) {
        // This is the only option set here; other ReadOptions settings are left as they are.
        options.setEnabled(true)
    }
}
