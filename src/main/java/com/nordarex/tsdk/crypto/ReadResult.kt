package com.nordarex.tsdk.crypto

/** What one NFC read hands to its listener: a tag, or an error code. */
interface ReadResult
