package com.nordarex.tsdk.crypto

/** A set of field rules: whether it accepts a target, and the field kinds of each group. */
abstract class RuleSource {
    abstract fun accepts(color: RuleTarget): Boolean

    abstract fun baseFields(): List<FieldKind>

    abstract fun commonFields(): List<FieldKind>

    abstract fun extendedFields(): List<FieldKind>

    abstract fun additionalFields(): List<FieldKind>
}
