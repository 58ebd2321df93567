package com.nordarex.tsdk.crypto

/** A type a [SecureLabel.Holder] carries. */
interface LabelType
