package com.nordarex.tsdk.crypto

/** What a [BaseValidator] is set up with. */
interface ValidatorConfig
