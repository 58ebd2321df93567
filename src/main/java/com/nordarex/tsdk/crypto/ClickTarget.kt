package com.nordarex.tsdk.crypto

/** One of the four click targets [ClickTargets] holds. */
interface ClickTarget
