package com.nordarex.tsdk.crypto

/** A source of stored key entries, handed to the key vaults and holders that read from it. */
interface KeySource
