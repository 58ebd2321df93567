package com.nordarex.tsdk.crypto

/** What a [SessionChannel] key lookup gives back. */
class LookupResult
