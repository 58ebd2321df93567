/*
 * Loads a session as a suspend step: a blocked context is rejected with an error, otherwise a new
 * session is created and stored. When persistence is requested, an existing active session is
 * stored in its place; if there is none, the new session is first registered with the context's
 * data block and secondary lookup.
 */
package com.nordarex.tsdk.crypto

class SessionLoader(
    context: KeyContext,
    descriptor: Descriptor,
    dispatcher: ReflectiveDispatcher,
    private val store: Store,
    private val registry: EntryRegistry2,
) : AbstractItemHandler(context, descriptor, dispatcher) {

    override suspend fun execute(): EventResult {
        if (ContextChecks.isBlocked(context, TintRegistry.primaryEntry().key())) {
            // Error code 33 is raised before any session is created, so the store is left
            // unchanged.
            throw SdkException(33, TintRegistry.messages().text())
        }

        val session = KeyContext.createSession(context.sessionConfig())
        if (context.shouldPersist()) {
            // An already active session is kept as it is; otherwise the new one is registered first.
            if (context.hasActiveSession()) {
                store.update(SessionWrapper(context.activeSession()!!))
                return EventResult.DONE
            }
            registry.register(
                context.dataBlock().bytes(),
                context.lookup(TintRegistry.secondaryEntry()),
                session
            )
        }

        store.update(NewSessionWrapper(session))
        return EventResult.DONE
    }
}
