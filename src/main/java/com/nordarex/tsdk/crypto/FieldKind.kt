package com.nordarex.tsdk.crypto

/** Field kinds its callers pick between; plain values. */
enum class FieldKind {
    DEFAULT, STANDARD_EXTENSION, ALTERNATE_EXTENSION, ADDITIONAL_LEADING, ADDITIONAL_CENTRAL, ADDITIONAL_TRAILING
}
