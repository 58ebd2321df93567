package com.nordarex.tsdk.crypto

import java.io.Serializable

/** The kinds a configuration request can be of. */
object RequestKinds {
    /** One request kind; callers pass it on unread. */
    class Kind : Serializable
}
