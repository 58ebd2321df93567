package com.nordarex.tsdk.crypto

// Counters stepped on every key copy; an odd sum aborts the copy.
private var binder: Int = 0
private var tick: Int = 1

/**
 * Takes the record path when the selector arguments evaluate to 1 and the key path otherwise.
 * [seed] does not change the outcome.
 */
fun rewrapDispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any {
    val notFirst = first.inv()
    val notSeed = seed.inv()
    // Per bit this sum equals first + second, so only a pair summing to 1 takes the record path.
    if (first * 302 + second * 603 + ((notFirst or notSeed).inv() or second) * -602 +
        ((first or notSeed or second).inv() or ((seed or notFirst).inv() or (second.inv() or notFirst).inv())) * -301 +
        (notSeed or second).inv() * 301 != 1
    ) {
        return wrapPlain(args)
    }
    val record = args[0] as PlainRole
    return when (record) {
        is ScopeBinder -> ScopeBinder(
            ScopeBinder.bindingOf(arrayOf<Any?>(record), -1834008696, 1834008697, System.identityHashCode(record)) as ScopeBinding
        )
        is SessionMarker -> SessionMarker(
            key = wrap(record.key),
            kcv = record.kcv.copyOf(),
            issuedBy = record.issuedBy,
            issuerId = record.issuerId,
            displayLabel = record.displayLabel?.copyOf(),
        )
        is CertificateBlock -> CertificateBlock(
            value = record.value.copyOf(),
            mode = record.mode,
            label = record.label,
        )
    }
}

private fun wrapPlain(args: Array<Any?>): Any {
    val key = args[0] as AbstractSerial
    // Equals tick + 51, since (x and y) + (x or y) = x + y; tick 1 gives 52.
    val key3 = (tick and 51) + (tick or 51)
    binder = key3 % 128
    // Tick stays odd, so key3 stays even: 52 sets binder 52, then tick (52 + 117) % 128 = 41.
    if (key3 % 2 != 0) {
        throw NullPointerException()
    }
    return when (key) {
        is DelegateWrapper -> DelegateWrapper(
            DelegateWrapper.dispatch(arrayOf<Any?>(key), 2011189723, -2011189723, System.identityHashCode(key)) as Delegate2
        ).also {
            // Equals binder + 117, odd because binder is even.
            val key5 = ((binder or 117) shl 1) - (binder xor 117)
            tick = key5 % 128
            key5 % 2
        }
        is OptionalRoute -> OptionalRoute(
            OptionalRoute.dispatch(arrayOf<Any?>(key), -1631573246, 1631573247, System.identityHashCode(key)) as ChunkBody
        ).also {
            val key6 = ((binder or 87) shl 1) - (binder xor 87)
            tick = key6 % 128
            key6 % 2
        }
        // AbstractSerial is open to Java subclasses, so other kinds are rejected here.
        else -> throw IllegalArgumentException()
    }
}

private fun wrap(key: AbstractSerial): AbstractSerial {
    // The pair sums to 0, so this takes the key path.
    return rewrapDispatch(arrayOf<Any?>(key), -1013571385, 1013571385, System.currentTimeMillis().toInt()) as AbstractSerial
}

/** Returns a new [PlainRole] built from the contents of [record], with its byte arrays copied. */
fun rewrap(record: PlainRole): PlainRole {
    // The pair sums to 1, so this takes the record path.
    return rewrapDispatch(arrayOf<Any?>(record), -927156077, 927156078, System.currentTimeMillis().toInt()) as PlainRole
}
