package com.nordarex.tsdk.crypto

import java.io.Serializable

/** A key's serial form; [DelegateWrapper] and [OptionalRoute] pass null as the tag. */
abstract class AbstractSerial(val tag: Any?) : Serializable
