package com.nordarex.tsdk.crypto

/** A failed check with its numbered code and detail; the SDK's coded exception under the name its checks throw. */
typealias ValidationException = CodedException
