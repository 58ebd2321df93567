package com.nordarex.tsdk.crypto

/** A plain holder of an option's source and its two bounds. */
class ContainerOption(val source: Any?, val first: Int, val second: Int = -1) {
    companion object {
        @JvmField
        val DEFAULT = ContainerOption(OptionSource.DEFAULT, -1, -1)

        @JvmField
        val STANDARD = ContainerOption(OptionSource.DEFAULT, 0, 252)
    }
}
