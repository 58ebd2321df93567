package com.nordarex.tsdk.crypto

/** The beep volume settings; [Endpoint] reports an unexpected [Level]. */
class BeepVolume {
    enum class Level
}
