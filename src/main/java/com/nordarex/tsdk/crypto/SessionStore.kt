package com.nordarex.tsdk.crypto

class SessionStore(storage: Storage) : UpdateScope<SessionState2>(storage, StoreKeys.sessionStoreKey(), SessionState2())
