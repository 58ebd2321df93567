package com.nordarex.tsdk.crypto

enum class ContainerPolicy {
    DEFAULT,
    POLICY;

    companion object {
        /** The policy key of the hidden container table; a plain value. */
        @JvmField val policy = POLICY
    }
}
