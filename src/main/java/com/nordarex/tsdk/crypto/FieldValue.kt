package com.nordarex.tsdk.crypto

/** A field a rule set checks. */
interface FieldValue
