/*
 * Holds the pin pad session, session holder and command dispatcher given at construction, exposing
 * each to subclasses only through protected getters.
 */
package com.nordarex.tsdk.crypto

abstract class ComponentBase(
    private val pinPadSession: PinPadSession3,
    private val sessionHolder: SessionHolder,
    private val commandDispatcher: CommandDispatcher
) {

    protected fun commandDispatcher(): CommandDispatcher {
        return commandDispatcher
    }

    protected fun sessionHolder() = sessionHolder
    protected fun pinPadSession() = pinPadSession

}
