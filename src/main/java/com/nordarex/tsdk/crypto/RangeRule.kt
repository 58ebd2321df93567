package com.nordarex.tsdk.crypto

/** Plain holder of a length rule: its kind and the bounds a value must keep. */
class RangeRule(val kind: Any?, val min: Int, val max: Int)

/** Plain holder of a fixed-length rule: its kind and the one length. */
class LengthRule(val kind: Any?, val length: Int)

/** The fixed-length rule under the name one source uses. */
typealias FixedRule = LengthRule

/** Kinds of the length rules; plain values. */
enum class RuleKind { RANGED, FIXED }

/** The same kinds under the names other sources use. */
enum class RuleType { RANGE, FIXED }
