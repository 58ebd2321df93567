package com.nordarex.tsdk.crypto

/** Ids of the listeners an animation state is bound to; plain values. */
enum class ListenerIds { PRIMARY }
