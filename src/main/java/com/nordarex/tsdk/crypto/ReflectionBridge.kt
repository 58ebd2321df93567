package com.nordarex.tsdk.crypto

/**
 * Attaches [Target]s to an [Owner] and looks them up by [Container].
 */
object ReflectionBridge {

    /**
     * Assigns the target resolved for [owner] and makes sure a target exists
     * for the default container, creating and storing one if it is missing.
     */
    @JvmStatic
    fun prepare(owner: Owner) {
        // The target is assigned before the lookup below, so that lookup sees the owner after
        // assignment.
        owner.assignTarget(
            Registry2.dispatch(
                arrayOf<Any?>(owner), 881800968, -881800966, System.currentTimeMillis().toInt()
            ) as Target
        )

        val key = Helpers.dispatch(
            arrayOf<Any?>(), -2081880195, 2081880214, System.currentTimeMillis().toInt()
        ) as Container

        if (owner.findTarget(key) == null) {
            val container = Helpers.dispatch(
                arrayOf<Any?>(), -2081880195, 2081880214, System.currentTimeMillis().toInt()
            ) as Container

            // The new target is built from the container's string value; the cast throws if
            // dispatch returns null.
            val created = Target.create(
                Container.dispatch(
                    arrayOf<Any?>(container), -523876338, 523876338, System.identityHashCode(container)
                ) as String
            )

            // The result of this call is discarded; unlike requireTarget, nothing is returned.
            Invoker.dispatch(
                arrayOf<Any?>(owner, created), 1037938627, -1037938624, System.identityHashCode(owner)
            )
        }
    }

    /**
     * Returns the target held by [owner] for its container, creating and
     * storing a new one when none is present.
     */
    @JvmStatic
    fun requireTarget(owner: Owner): Target {
        val existing = owner.findTarget(
            Helpers.dispatch(
                arrayOf<Any?>(), -2117994640, 2117994762, System.currentTimeMillis().toInt()
            ) as Container
        )
        // Creation below runs only when the lookup misses.
        if (existing != null) {
            return existing
        }

        val container = Helpers.dispatch(
            arrayOf<Any?>(), -2117994640, 2117994762, System.currentTimeMillis().toInt()
        ) as Container

        val created = Target.create(
            Container.dispatch(
                arrayOf<Any?>(container), -523876338, 523876338, System.identityHashCode(container)
            ) as String
        )

        Invoker.dispatch(
            arrayOf<Any?>(owner, created), 1037938627, -1037938624, System.identityHashCode(owner)
        )
        // The instance returned is the same one just passed to Invoker.dispatch.
        return created
    }

    /** No-op in this build. */
    @JvmStatic
    fun updateTarget(owner: Owner, target: Target) {
    }

    /** No-op in this build. */
    @JvmStatic
    fun release(owner: Owner) {
    }
}
