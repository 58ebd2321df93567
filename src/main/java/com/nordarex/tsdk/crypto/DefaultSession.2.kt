package com.nordarex.tsdk.crypto

class DefaultSession(
    store: KeySource
) : SessionBase(SessionDefaults.defaultKey, keySource = store)
