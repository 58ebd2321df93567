package com.nordarex.tsdk.crypto

/** How an error code's handle is cached (SessionScheduler passes a CachePolicy). */
typealias ErrorCodeDetails = CachePolicy
