package com.nordarex.tsdk.crypto

import java.math.BigInteger
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Points of y^2 + xy = x^3 + ax^2 + 1 over GF(2^5) in lambda coordinates: Chain2, ExprNode (any a), StateMachine (a = 1). */
class BinaryPointTest {
    private class LambdaCurve(a: Int, private val point: (Context2, AsnPublicKey?, AsnPublicKey?) -> KeyPair2) :
        Context2.BinaryField(5, 2, 0, 0, BigInteger.valueOf(a.toLong()), BigInteger.ONE, null, null) {
        init {
            coordinateSystem = COORD_LAMBDA_PROJECTIVE
        }

        override fun createPoint(x: AsnPublicKey?, y: AsnPublicKey?) = point(this, x, y)
        override fun getInfinity() = point(this, null, null)
    }

    private fun onCurve(c: Context2, x: AsnPublicKey, y: AsnPublicKey) =
        y.square().add(x.multiply(y)) == x.square().multiply(x).add(c.a.multiply(x.square())).add(c.b)

    @Test
    fun multiplesStayOnTheCurveAndTheGroupOrderAnnulsThem() {
        val kinds = listOf<Pair<Int, (Context2, AsnPublicKey?, AsnPublicKey?) -> KeyPair2>>(
            0 to { c, x, y -> Chain2(c, x, y) }, 0 to { c, x, y -> ExprNode(c, x, y) },
            1 to { c, x, y -> StateMachine(c, x, y) })
        for ((a, point) in kinds) {
            val curve = LambdaCurve(a, point)
            val elements = (0 until 32).map { curve.fromBigInteger(BigInteger.valueOf(it.toLong())) }
            val affine = elements.flatMap { x -> elements.map { y -> x to y } }
                .filter { (x, y) -> onCurve(curve, x, y) }
            val (x, y) = affine.first { !it.first.isZero && !it.first.isOne }
            val p = curve.createPoint(x, x.add(y.divide(x)))
            for (k in 1..affine.size) {
                val q = p.multiply(BigInteger.valueOf(k.toLong())).normalize()
                assertTrue("a=$a k=$k", q.isInfinity || onCurve(curve, q.xCoord, q.yCoord))
            }
            // x != 0, so p is not its own negative and 2p is a finite point; x != 1 keeps p off the a = 0 curve's
            // points of order 4, whose few multiples a wrong add could still land on.
            assertFalse("a=$a", p.multiply(BigInteger.valueOf(2)).isInfinity)
            assertTrue("a=$a", p.multiply(BigInteger.valueOf(affine.size + 1L)).isInfinity)
            assertTrue("a=$a", p.add(p.negate()).isInfinity)
        }
    }
}
