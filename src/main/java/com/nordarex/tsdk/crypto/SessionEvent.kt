package com.nordarex.tsdk.crypto

/** Reports a session's id, its kind and an optional detail. */
class SessionEvent(val sessionId: Any, val kind: String, val detail: Any?)
