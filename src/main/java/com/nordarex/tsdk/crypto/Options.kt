package com.nordarex.tsdk.crypto

/** Plain holder of a container's option [kind] and its two bounds; read by the hidden machinery. */
class Options(@JvmField val kind: Any?, @JvmField val first: Int, @JvmField val second: Int) {
    companion object {
        @JvmField val DEFAULT = Options(OptionKind.DEFAULT, -1, -1)
    }
}
