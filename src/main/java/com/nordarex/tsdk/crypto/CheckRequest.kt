package com.nordarex.tsdk.crypto

/** A request to check one [RuleTarget]. */
class CheckRequest(val target: RuleTarget)
