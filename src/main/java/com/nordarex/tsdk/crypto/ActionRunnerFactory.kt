/*
 * Creates ActionRunner2 listeners that all share this factory's registry, taking the timeout,
 * event and action from each create call.
 */
package com.nordarex.tsdk.crypto

class ActionRunnerFactory(
    private val registry: Registry,
) : SessionFactory {

    override fun create(
        timeout: Int,
        event: TintEvent,
        action: (TintEvent) -> Unit,
    ): Listener2 {
        return ActionRunner2(
            timeout = timeout,
            event = event,
            registry = registry,
            action = action,
        )
    }
}
