package com.nordarex.tsdk.crypto

import java.math.BigInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A curve given by its X9.62 parameters (P-256): its points encode, parse back and have the given order. */
class Context2CurveTest {
    private fun hex(text: String) = BigInteger(text, 16)

    @Test
    fun pointsParseBackFromTheirOctetsAndTheOrderAnnulsTheBasePoint() {
        val q = hex("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF")
        val n = hex("FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551")
        val curve = Context2.PrimeField(q, q.subtract(BigInteger.valueOf(3)),
            hex("5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B"), n, BigInteger.ONE)
        val g = curve.createPoint(hex("6B17D1F2E12C4247F8BCE6E563A440F277037D812DEB33A0F4A13945D898C296"),
            hex("4FE342E2FE1A7F9B8EE7EB4A7C0F9E162BCE33576B315ECECBB6406837BF51F5"))
        val p = g.multiply(BigInteger.valueOf(7)).normalize()

        assertEquals(p, curve.parse(p.getEncoded(true)))
        assertEquals(p, curve.parse(p.getEncoded(false)))
        assertEquals(33, p.getEncoded(true).size)
        assertTrue(g.multiply(n).isInfinity)
    }
}
