/*
 * Session bound to the given key source, using SessionDefaults.defaultKey as its key.
 */
package com.nordarex.tsdk.crypto

class StoreSession(
    store: KeySource
) : SessionBase(SessionDefaults.defaultKey, keySource = store)
