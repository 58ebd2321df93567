package com.nordarex.tsdk.crypto

/** What a check runner returns; read as a [CheckResult]. */
interface CheckOutcome
