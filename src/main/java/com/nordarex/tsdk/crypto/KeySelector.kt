package com.nordarex.tsdk.crypto

/**
 * Comparison selector that maps a [Container] to its string value.
 */
internal val keySelector: (Container) -> Comparable<*>? = { container ->
    Container.dispatch(
        arrayOf<Any?>(container), -523876338, 523876338, System.identityHashCode(container)
    ) as String
}
