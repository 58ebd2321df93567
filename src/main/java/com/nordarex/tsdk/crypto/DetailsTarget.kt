package com.nordarex.tsdk.crypto

/** What a details view is bound to; its callers use no member of it. */
interface DetailsTarget
