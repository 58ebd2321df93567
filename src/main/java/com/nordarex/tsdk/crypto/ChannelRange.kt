package com.nordarex.tsdk.crypto

/** Plain holder of a container's channel and its start/end bounds (-1 for none). */
class ChannelRange(@JvmField val channel: Channel, @JvmField val start: Int, @JvmField val end: Int) {
    enum class Channel {
        DEFAULT, PRIMARY
    }
}
