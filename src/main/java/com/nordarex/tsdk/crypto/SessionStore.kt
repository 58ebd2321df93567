/*
 * Hands BaseHolder the storage, the session store key and a fresh SessionState2.
 */
package com.nordarex.tsdk.crypto

class SessionStore(storage: Storage) : BaseHolder<SessionState2>(storage, StoreKeys.sessionStoreKey(), SessionState2())
