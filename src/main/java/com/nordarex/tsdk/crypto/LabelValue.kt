package com.nordarex.tsdk.crypto

/** A value a [SecureLabel.OrdinalHolder] carries. */
interface LabelValue
