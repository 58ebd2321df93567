package com.nordarex.tsdk.crypto

/**
 * An entry as EntryHolder holds it and a Fetcher returns it; its callers use it only as a type.
 */
class Entry
