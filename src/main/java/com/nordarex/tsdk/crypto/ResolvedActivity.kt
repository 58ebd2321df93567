package com.nordarex.tsdk.crypto

/** An exported, enabled activity that handles an intent: its class name and its package. */
class ResolvedActivity(val name: String, val packageName: String)
