package com.nordarex.tsdk.crypto

/**
 * Carries a label string.
 */
class LabelHolder(val label :String): Response2(ConfigFlags.LABEL) {
    /** A reference to a label, as [SumHolder] holds it. */
    class Ref
}
