package com.nordarex.tsdk.crypto

/** The key an error code is looked up under (SessionScheduler passes a ChoiceKey). */
typealias ErrorCodeSource = ChoiceKey
