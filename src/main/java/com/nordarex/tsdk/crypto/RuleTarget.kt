package com.nordarex.tsdk.crypto

/** What a [RuleSource] is asked to accept; its callers use no member of it. */
interface RuleTarget
