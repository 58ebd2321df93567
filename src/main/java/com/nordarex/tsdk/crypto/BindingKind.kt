package com.nordarex.tsdk.crypto

/**
 * The kinds [BindingSets] groups, plain values in the order its sets list them; [BindingSets] names them
 * `Binding`, a name the key binding class already holds.
 */
enum class BindingKind {
    ALPHA, BETA, GAMMA, DELTA, EPSILON, ZETA, ETA, THETA, IOTA, KAPPA, LAMBDA
}
