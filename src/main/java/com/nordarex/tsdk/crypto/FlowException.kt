package com.nordarex.tsdk.crypto

/** The flows throw the SDK's coded argument error under this name. */
typealias FlowException = InvalidArgument
