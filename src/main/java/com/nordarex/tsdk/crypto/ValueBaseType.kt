package com.nordarex.tsdk.crypto

import java.io.Serializable

/** Base of the small value records (LabelEntryResult, NamedValue, SecureValue); Java subclasses pass a null tag. */
abstract class ValueBase(val tag: Any? = null) : Serializable
