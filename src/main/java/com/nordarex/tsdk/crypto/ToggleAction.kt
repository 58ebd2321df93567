package com.nordarex.tsdk.crypto

/**
 * Each invoke sets the binding flag first, stops existing terminals, then calls update.
 */
internal class ToggleAction(private val session: PinpadSession) : () -> Unit {
    override fun invoke() {
        session.binding().set(true);
        // Only stop the terminals whose backing fields have already been created
        if (session.primary != null) {
            session.terminal().stop();
        }
        if (session.secondary != null) {
            session.secondaryTerminal().stop();
        }
        session.update().update();
    }
}
