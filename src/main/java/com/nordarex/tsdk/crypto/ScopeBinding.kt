package com.nordarex.tsdk.crypto

/** What a [ScopeBinder] binds a key scope to. */
interface ScopeBinding
