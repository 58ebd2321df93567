package com.nordarex.tsdk.crypto

object NameMatcher {
    // Routes to containsName when key + probeId != 1, otherwise to matchesAll.
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, probeId: Int, sample: Int): Any? {
        @Suppress("UNCHECKED_CAST")
        val names = args[2] as List<String>
        return if (key + probeId != 1) {
            containsName(args[0] as Candidate, args[1] as Scope, names)
        } else {
            matchesAll(args[0] as Candidate, args[1] as Scope, names)
        }
    }

    /**
     * The keys sum to 1 (1471213463 - 1471213462), so dispatch sends this to matchesAll, which
     * then passes keys summing to 0 and reaches containsName.
     */
    @JvmStatic
    fun matches(
        candidate: Candidate,
        scope: Scope,
        names: List<String>
    ): Boolean = dispatch(
        arrayOf(candidate, scope, names),
        1471213463,
        -1471213462,
        System.currentTimeMillis().toInt()
    ) as Boolean

    private fun matchesAll(
        candidate: Candidate,
        scope: Scope,
        names: List<String>
    ): Boolean = dispatch(
        arrayOf(candidate, scope, names),
        -1489970446,
        1489970446,
        System.currentTimeMillis().toInt()
    ) as Boolean

    /**
     * These keys sum to 0 like matchesAll's, so each nested candidate is checked by containsName
     * recursively.
     */
    private fun matchesCandidate(
        candidate: Candidate,
        scope: Scope,
        names: List<String>
    ): Boolean = dispatch(
        arrayOf(candidate, scope, names),
        -1489970446,
        1489970446,
        System.currentTimeMillis().toInt()
    ) as Boolean

    private fun containsName(candidate: Candidate, scope: Scope, names: List<String>): Boolean {
        val exposedName = candidate.owner().name()
        // An exact name in the list accepts the candidate at once, skipping the registry, lease
        // and nested checks.
        if (names.any { it == exposedName }) {
            return true
        }
        val known = Registry.dispatch(
            arrayOf(exposedName, scope),
            -1093359216,
            1093359227,
            System.currentTimeMillis().toInt()
        ) as Boolean
        // When the registry lookup returns false, the candidate is accepted without any lease
        // check.
        if (!known) {
            return true
        }
        // A null endpoint is not handled; the !! below throws NullPointerException.
        val endpoint = Registry.dispatch(
            arrayOf(candidate.owner().name(), scope),
            860177260,
            -860177246,
            System.currentTimeMillis().toInt()
        ) as LeaseEndpoint?
        val slot = LeaseEndpoint.dispatch(
            arrayOf(endpoint!!),
            1802023159,
            -1802023155,
            System.identityHashCode(endpoint)
        ) as Lease
        if (slot.matches(candidate.key())) {
            if (slot.register(candidate.key())) {
                // Every nested candidate has to match as well.
                if (candidate.names().all { matchesCandidate(it, scope, names) }) {
                    return true
                }
            }
        }
        return false
    }
}
