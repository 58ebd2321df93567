/*
 * Implements RuleSource's accepts check and four field-list queries by sending every call through
 * one static dispatch. dispatch turns two selector integers into a case number and forwards the
 * request to FieldCatalog.dispatch. Each instance method passes this (and, for accepts, the
 * RuleTarget) in an args array with a selector pair. The identity hash passed as the last argument
 * never changes which case runs. Each case also steps flowMix and flowSeed, which live in the
 * companion, so every ListHandler instance and thread shares them.
 */
package com.nordarex.tsdk.crypto

class ListHandler : RuleSource() {

    companion object {
        /**
         * Every update stores a non-negative sum taken modulo 128, and every added constant is
         * positive, so starting from 0 the counter stays in 0..127.
         */
        private var flowMix: Int = 0
        /**
         * Starts at 1; the cases take turns writing one counter from the other.
         */
        private var flowSeed: Int = 1

        // Picks a branch from the selector values; the counter updates only steer opaque checks.
        @JvmStatic
        fun dispatch(
            args: Array<Any?>,
            selectorLow: Int,
            selectorHigh: Int,
            noise: Int
        ): Any? {
            // lowOnly is selectorLow and not selectorHigh, and highOnly is selectorHigh and not
            // selectorLow. With these masks the weighted sum below reduces exactly to selectorLow
            // + selectorHigh with 32-bit wrapping, and every noise term cancels.
            val lowOnly = (selectorLow.inv() or selectorHigh).inv()
            val highInverted = selectorHigh.inv()
            val highOnly = (selectorLow or highInverted).inv()
            // Worked example: accepts passes -1146773920 and 1146773923, which sum to 3 and pick
            // the accepts case. baseFields sums to 0 and falls to the default, commonFields to 1,
            // extendedFields to 2 and additionalFields to 4.
            val selector = selectorLow * -523 + selectorHigh * 263 +
                (lowOnly or highOnly or (highInverted or noise).inv()) * 262 + highOnly * -786 +
                (highOnly or ((highInverted or noise.inv()).inv() or lowOnly)) * 262
            when (selector) {
                1 -> {
                    val handler = args[0] as ListHandler
                    val seed = flowSeed
                    val seedOr = seed or 0x6b
                    // Because 2(a or b) - (a xor b) equals a + b, this step is flowSeed + 0x6b,
                    // and flowMix becomes (flowSeed + 107) mod 128.
                    val step = (seedOr shl 1) - (-((seed and 0x6b).inv() and seedOr)).inv() - 1
                    flowMix = step % 128
                    val parity = step % 2
                    // The list comes straight from FieldCatalog with its own selector pair; the
                    // cast throws ClassCastException if anything other than a List is returned.
                    val items = FieldCatalog.dispatch(arrayOf<Any?>(), -1162519044, 1162519045,
                        System.currentTimeMillis().toInt()) as List<*>
                    val mix = flowMix
                    val mixAnd = mix and 0x2d
                    val mixOr = mix or 0x2d
                    // By the same identity this is flowMix + 0x2d, so flowSeed becomes (flowMix +
                    // 45) mod 128.
                    val nextStep = ((mixAnd or mixOr) shl 1) - (mixOr xor mixAnd)
                    flowSeed = nextStep % 128
                    val nextParity = nextStep % 2
                    return items
                }
                2 -> {
                    val handler = args[0] as ListHandler
                    val mix = flowMix
                    // Equals flowMix + 0x11, so flowSeed becomes (flowMix + 17) mod 128.
                    val step = ((mix or 0x11) shl 1) - (mix xor 0x11)
                    flowSeed = step % 128
                    val parity = step % 2
                    val items = FieldCatalog.dispatch(arrayOf<Any?>(), 1097410788, -1097410785,
                        System.currentTimeMillis().toInt()) as List<*>
                    val seed = flowSeed
                    val seedXor = seed xor 0x71
                    val shifted = ((seed and 0x71) or seedXor) shl 1
                    val negated = -seedXor
                    // shifted is 2(seed or 0x71) and negated is -(seed xor 0x71), and (a and b) +
                    // (a or b) is a + b, so flowMix becomes (flowSeed + 113) mod 128.
                    val nextStep = (shifted and negated) + (shifted or negated)
                    flowMix = nextStep % 128
                    val nextParity = nextStep % 2
                    return items
                }
                3 -> {
                    return dispatchAccepts(args)
                }
                4 -> {
                    val handler = args[0] as ListHandler
                    val seed = flowSeed
                    // Equals flowSeed + 0x12 - 1, which is flowSeed + 17.
                    val step = (seed and 0x12) + (seed or 0x12) - 1
                    flowMix = step % 128
                    val parity = step % 2
                    val items = FieldCatalog.dispatch(arrayOf<Any?>(), -452955864, 452955868,
                        System.currentTimeMillis().toInt()) as List<*>
                    val nextSeed = flowSeed
                    val seedXor = nextSeed xor 0x39
                    val shifted = ((nextSeed and 0x39) or seedXor) shl 1
                    val negated = -seedXor
                    // As in the second case, this yields (flowSeed + 0x39) mod 128 for flowMix.
                    val nextStep = (shifted and negated) + (shifted or negated)
                    flowMix = nextStep % 128
                    val nextParity = nextStep % 2
                    return items
                }
                else -> {
                    // Any selector sum outside 1..4 ends up here, including the 0 that baseFields
                    // produces.
                    return dispatchDefault(args)
                }
            }
        }

        /**
         * Serves baseFields by fetching its list from FieldCatalog. Along the way flowMix takes
         * flowSeed + 51 and then flowSeed + 33 (mod 128), and the parity of each sum decides which
         * branch runs.
         */
        private fun dispatchDefault(args: Array<Any?>): Any? {
            val handler = args[0] as ListHandler
            val step: Int = flowSeed + 51
            flowMix = step % 128
            if ((if (step % 2 != 0) 59 else 58) != 59) {
                val items = FieldCatalog.dispatch(arrayOf<Any?>(), -404412216, 404412216,
                    System.currentTimeMillis().toInt()) as List<*>
                val seed = flowSeed
                val nextStep = (seed and 0x21) + (seed or 0x21)
                flowMix = nextStep % 128
                if ((if (nextStep % 2 != 0) 89 else 57) == 57) {
                    return items
                }
                throw NullPointerException()
            }
            val items = FieldCatalog.dispatch(arrayOf<Any?>(), -404412216, 404412216,
                System.currentTimeMillis().toInt()) as List<*>
            throw NullPointerException()
        }

        /**
         * Serves accepts. args[1] must be a RuleTarget, which is the only value forwarded to
         * FieldCatalog, and FieldCatalog's Boolean answer is what is returned.
         */
        private fun dispatchAccepts(args: Array<Any?>): Any? {
            val zero = 0
            val handler = args[0] as ListHandler
            val context = args[1] as RuleTarget
            val start: Int = flowMix + 96
            // not start plus twice start equals start - 1, so flowSeed becomes (flowMix + 95) mod
            // 128.
            val step = start.inv() + ((start and 0.inv()) shl 1)
            flowSeed = step % 128
            val accepted: Boolean
            if ((if (step % 2 == 0) 16 else 13) != 16) {
                accepted = FieldCatalog.dispatch(arrayOf<Any?>(context), 51790992, -51790987,
                    System.currentTimeMillis().toInt()) as Boolean
            } else {
                accepted = FieldCatalog.dispatch(arrayOf<Any?>(context), 51790992, -51790987,
                    System.currentTimeMillis().toInt()) as Boolean
                val crash = 61 / 0
            }
            val mix = flowMix
            val mixXor = mix xor 0x4d
            val shifted = ((mix and 0x4d) or mixXor) shl 1
            val negated = -mixXor
            // Equals flowMix + 0x4d; the parity of that sum controls whether accepted is returned.
            val nextStep = ((shifted or negated) shl 1) - (shifted xor negated)
            flowSeed = nextStep % 128
            if ((if (nextStep % 2 == 0) 1 else zero) == 0) {
                return accepted
            }
            throw NullPointerException()
        }
    }

    /**
     * The answer is whatever Boolean FieldCatalog gives for this target; any other result type
     * fails the cast.
     */
    override fun accepts(context: RuleTarget): Boolean {
        val boolean: Boolean = dispatch(arrayOf<Any?>(this, context), -1146773920, 1146773923,
            System.identityHashCode(this)) as Boolean
        return boolean
    }

    override fun baseFields(): List<FieldKind> {
        // The cast to List<FieldKind> is unchecked, so a wrong element type only shows up later,
        // when an element is read.
        val items = dispatch(arrayOf<Any?>(this), 1865296705, -1865296705, System.identityHashCode(this))
        return items as List<FieldKind>
    }

    override fun commonFields(): List<FieldKind> {
        val items = dispatch(arrayOf<Any?>(this), -1335379753, 1335379754, System.identityHashCode(this))
        return items as List<FieldKind>
    }

    override fun extendedFields(): List<FieldKind> {
        val items = dispatch(arrayOf<Any?>(this), -1900296240, 1900296242, System.identityHashCode(this))
        return items as List<FieldKind>
    }

    override fun additionalFields(): List<FieldKind> {
        val items = dispatch(arrayOf<Any?>(this), -2070617356, 2070617360, System.identityHashCode(this))
        return items as List<FieldKind>
    }
}
