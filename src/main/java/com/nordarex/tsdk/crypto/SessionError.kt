package com.nordarex.tsdk.crypto

/** Why a session failed: its failure reason and the mapped error. */
class SessionError(val reason: Any, val error: Any?)
