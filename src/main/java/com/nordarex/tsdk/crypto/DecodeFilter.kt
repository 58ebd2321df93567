/*
 * Wraps a Boolean predicate over DecodeTarget as a one-argument function object, and routes every
 * call, typed or untyped, through decodeOrdered, which picks a handler from the sum of its two
 * integer keys. The untyped invoke reaches invokeBridge, which calls decodeOrdered again with keys
 * summing to 0 and so reaches invokePredicate, where the wrapped predicate runs. Two companion
 * counters, stateA and stateB, are shared by all instances and stepped on each pass, and the
 * parity of the stepped values picks the branch that runs.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Lambda

/**
 * Extends the Kotlin Lambda base with arity 1, so an instance can stand wherever a (Any?) -> Any?
 * function is expected.
 */
internal class DecodeFilter(
    private val predicate: (DecodeTarget) -> Boolean
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    /**
     * Keys 1496507088 and -1496507088 sum to 0, which decodeOrdered sends to invokePredicate, so
     * the Boolean cast receives the predicate's answer; the copy into y has no effect.
     */
    private fun decodeTarget(x: DecodeTarget): Boolean {
        var y = x
        return decodeOrdered(arrayOf<Any?>(this, y), 1496507088, -1496507088, System.identityHashCode(this)) as Boolean
    }
    /**
     * Keys 519364237 and -519364236 sum to 1, so this call goes to invokeBridge, which casts p1 to
     * DecodeTarget before forwarding it.
     */
    override fun invoke(p1: Any?): Any? {
        val obfuscatedFile = decodeOrdered(arrayOf<Any?>(this, p1), 519364237, -519364236, System.identityHashCode(this))
        return obfuscatedFile
    }
    companion object {
        /**
         * Shared by every DecodeFilter; stateA starts even and stateB odd, and the updates below
         * keep those parities because each update adds an odd step to an odd or even value as
         * needed.
         */
        private var stateA: Int = 0
        private var stateB: Int = 1

        // Routes to the predicate call or to the bridging call depending on the two keys.
        fun decodeOrdered(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            val firstInv = first.inv()
            val secondInv = second.inv()
            val neither = (first or salt).inv()
            // The whole expression equals first + second for any salt: bit by bit over all eight
            // combinations of first, second and salt, the 881, -880 and 880 terms cancel to that
            // bit of first plus that bit of second. Salt never affects routing, and only a key sum
            // of exactly 1 selects invokeBridge.
            return if (first * 881 + second * 881 +
                ((secondInv or salt).inv() or ((firstInv or secondInv).inv() or (firstInv or salt).inv())) * -880 +
                (second or (firstInv or salt.inv()).inv() or neither) * -880 + neither * 880 != 1
            ) invokePredicate(args) else invokeBridge(args)
        }

        private fun invokePredicate(args: Array<Any?>): Any? {
            val filter = args[0] as DecodeFilter
            val target = args[1] as DecodeTarget
            val current = stateA
            // (c or k) shl 1 minus (c xor k) equals c + k, so next is stateA + 111; from the
            // initial 0 it is 111, and stateB becomes 111.
            val next = ((current or 0x6f) shl 1) - (current xor 0x6f)
            stateB = next % 128
            // An even stateA plus 111 is odd, so this branch runs and the predicate's result is
            // returned.
            if (next % 2 != 0) {
                val result = filter.predicate.invoke(target)
                val state = stateB
                val doubled = ((state xor 3) or (state and 3)) shl 1
                val negated = -((state.inv() and 3) or (state and 3.inv()))
                // doubled is 2 * (state or 3) and negated is -(state xor 3), so following is
                // stateB + 3; from 111 that gives 114, which becomes stateA.
                val following = ((doubled or negated) shl 1) - (negated xor doubled)
                stateA = following % 128
                // An odd stateB plus 3 is even, so this check passes and stateA stays even.
                if (following % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return result
            }
            // The predicate runs before the throw, so any side effect it has still happens on this
            // path.
            filter.predicate.invoke(target)
            throw NullPointerException()
        }

        private fun invokeBridge(args: Array<Any?>): Any? {
            val filter = args[0] as DecodeFilter
            val argument = args[1]
            val current = stateB
            // By the same identity, next is stateB + 105; with stateB odd the sum is even, so
            // stateA stays even and marker is 14.
            val next = ((current or 0x69) shl 1) - (current xor 0x69)
            stateA = next % 128
            val marker = if (next % 2 != 0) 69 else 14
            // A nullable cast: a non-null argument of another type fails here with
            // ClassCastException.
            val target = argument as DecodeTarget?
            val forwarded = arrayOfNulls<Any>(2)
            val result: Boolean?
            if (marker != 14) {
                forwarded[0] = filter
                forwarded[1] = target
                result = decodeOrdered(forwarded, 1496507088, -1496507088, System.identityHashCode(filter)) as Boolean?
                throw ArithmeticException("/ by zero")
            } else {
                forwarded[0] = filter
                forwarded[1] = target
                // Keys summing to 0 send the forwarded pair to invokePredicate, which applies the
                // wrapped predicate to target.
                result = decodeOrdered(forwarded, 1496507088, -1496507088, System.identityHashCode(filter)) as Boolean?
            }

            // The steps below derive left and right from the filter's identity hash and fixed
            // constants. Any term masked with 0 is always 0, so a combination such as (x and 0) or
            // (0 xor y) reduces to y.
            val hash = System.identityHashCode(filter)
            val low = hash and 0
            val high = (hash and 0.inv()).inv() and (hash or -1) and 0.inv()
            val inverted = (low and high) or (low xor high)
            val mixed = (inverted.inv() and 0xf88e6cce.toInt()) or (inverted and 0x7719331)
            val maskedInverted = inverted and 0xf88e6cce.toInt()
            val combined = (maskedInverted and mixed) or (mixed xor maskedInverted) or 0x35bba90d
            val combinedLow = combined and 0
            val combinedInv = ((combined.inv() and 0.inv()) or (combined and 0)) and 0.inv()
            val scaled = ((combinedInv and combinedLow) or (combinedLow xor combinedInv)) * 433
            val doubled = ((0x887c355a.toInt() xor scaled) or (0x887c355a.toInt() and scaled)) shl 1
            val negated = -((scaled and 0x7783caa5) or (0x887c355a.toInt() and scaled.inv()))
            val hashMix = (hash.inv() and 0xca4456f2.toInt()) or (0x35bba90d and hash)
            val hashMask = 0xca4456f2.toInt() and hash
            val hashUnion = (hashMix and hashMask) or (hashMix xor hashMask)
            val hashUnionInv = (hashUnion.inv() and 0.inv()) or (hashUnion and 0)
            val unionMix = (hashUnionInv.inv() and 0xf88e6cce.toInt()) or (0x7719331 and hashUnionInv)
            val unionMask = hashUnionInv and 0xf88e6cce.toInt()
            val partial = (doubled and negated) + (negated or doubled) +
                ((unionMask and unionMix) or (unionMix xor unionMask)) * -433
            val hashOr = (hash and 0xf88e6cce.toInt()) or (0xf88e6cce.toInt() xor hash)
            val hashOrLow = hashOr and 0
            val hashOrInv = ((hashOr.inv() and 0.inv()) or (hashOr and 0)) and 0.inv()
            val hashOrUnion = (hashOrInv and hashOrLow) or (hashOrLow xor hashOrInv)
            val unionBits = hashOrUnion and 0xc80444c2.toInt()
            val unionRest = (hashOrUnion or 0xc80444c2.toInt()) and unionBits.inv()
            val term = -(-(((unionRest and unionBits) or (unionRest xor unionBits)) * 433))
            val common = partial and term
            val either = term or partial
            val left = ((common or either) shl 1) - (either xor common)

            val secondHash = System.identityHashCode(filter)
            val xored = 0xb1bb2c9c.toInt() xor secondHash
            val anded = 0xb1bb2c9c.toInt() and secondHash
            val merged = (xored and anded) or (xored xor anded)
            val flipped = (0xc73c5bf5.toInt() and merged) or (merged.inv() and 0x38c3a40a)
            val kept = merged and 0x38c3a40a
            val product = -(-(((kept and flipped) or (flipped xor kept)) * -381))
            val offset = 2008289564 - (-((product or -1) and (product and 0.inv()).inv())).inv() - 1
            val base = (offset and 0.inv()) + (offset or -1)
            val hashBits = secondHash and 0.inv()
            val hashInv = (hashBits or secondHash.inv()) and ((hashBits and 0) or (hashBits.inv() and 0.inv()))
            val hashMasked = (hashInv and 0xb1bb2c9c.toInt()) or (hashInv xor 0xb1bb2c9c.toInt())
            val maskedBits = hashMasked and 0.inv()
            val maskedInv = (hashMasked.inv() or maskedBits) and ((maskedBits and 0) or (maskedBits.inv() and 0.inv()))
            val maskXor = 0x81380894.toInt() xor maskedInv
            val maskAnd = maskedInv and 0x81380894.toInt()
            val maskUnion = (maskAnd and maskXor) or (maskXor xor maskAnd)
            val unionFlip = (0xf7bf7ffd.toInt() and maskUnion) or (maskUnion.inv() and 0x8408002)
            val unionKeep = maskUnion and 0x8408002
            val scaledUnion = -((-(-(((unionKeep and unionFlip) or (unionFlip xor unionKeep)) * 381))).inv())
            val sum = (base xor scaledUnion) + ((scaledUnion and base) shl 1)
            val right = ((sum or -1) shl 1) - sum.inv()
            val rightMix = (0xcb8fe8a2.toInt() and right) or (right.inv() and 0x3470175d)
            val rightBits = (right and 0x3470175d) shl 1
            // A NullPointerException is thrown when left is greater than the value built from
            // right; otherwise the predicate's result from the forwarded call is returned
            // unchanged.
            if (left > (rightMix and rightBits) + (rightBits or rightMix)) {
                throw NullPointerException()
            }
            return result
        }
    }
}
