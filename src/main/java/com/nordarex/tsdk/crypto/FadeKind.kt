package com.nordarex.tsdk.crypto

/** The kinds [DecodedStrings] lists; only the hidden ones carry a name there. */
enum class FadeKind(val value: Byte, val isHidden: Boolean) {
    A(0, false), B(1, false), C(2, true), D(3, true), E(4, true), F(5, false),
    G(6, true), H(7, false), I(8, true), J(9, true), K(10, true);

    val label: String
        get() = name
}
