/*
 * Stores a seed's tag, kind, config, label, alias, hint and two byte buffers, and exposes them
 * only through methods that route into the companion's dispatch. Each method passes its own
 * instance with an op and salt whose sum picks one when branch. That branch reads one field and
 * advances the companion counters stateA and stateB, which every instance shares. wipe takes the
 * same route to overwrite the buffers with random bytes. The kind, config and scratch2 branches
 * check a counter's parity, so whether those reads succeed depends on earlier calls on any
 * instance.
 */
package com.nordarex.tsdk.crypto

import kotlin.random.Random

/**
 * Holds the fields of a seed.
 *
 * ### How it works
 * Every accessor goes through the public `dispatch(args, op, salt, hash)`. The branch is
 * derived from `op` and `salt`, and each branch steps the two shared counters `stateA` and
 * `stateB`. Some branches throw when a counter has an unexpected parity.
 *
 * @suppress Internal isolation class; do not reference directly.
 */
class SeedState(
    private val tag: String,
    private val kind: String,
    private val config: ByteConfig,
    private val label: String,
    private var scratch: ByteArray,
    private val alias: String?,
    private var scratch2: ByteArray?,
    private val hint: String?
) : Wipeable {

    // ── Getters dispatch into the selector. ─────────────────────────────────

    fun readTag(): String =
        dispatch(arrayOf<Any?>(this), OP_RD_TAG, -1607772555, System.identityHashCode(this)) as String

    /**
     * The op and salt sum to key 2 (-2075137541 + 2075137543), so this read goes through kindOf
     * and can throw.
     */
    fun readKind(): String =
        dispatch(arrayOf<Any?>(this), OP_RD_KIND, 2075137543, System.identityHashCode(this)) as String

    /**
     * The op and salt sum to key 0, which matches no when case, so the else branch runs configOf.
     */
    fun readConfig(): ByteConfig =
        dispatch(arrayOf<Any?>(this), OP_RD_CONFIG, 842701954, System.identityHashCode(this)) as ByteConfig

    fun readLabel(): String =
        dispatch(arrayOf<Any?>(this), OP_RD_LABEL, -2049119433, System.identityHashCode(this)) as String

    /**
     * Branch 6 returns the instance's own scratch array rather than a copy, so writes by the
     * caller change the stored bytes.
     */
    fun readScratch(): ByteArray =
        dispatch(arrayOf<Any?>(this), OP_RD_SCRATCH, -717315530, System.identityHashCode(this)) as ByteArray

    /**
     * Key 5 leads to scratch2Of; a null buffer is returned as null, but the parity check there can
     * still throw.
     */
    fun readScratch2(): ByteArray? =
        dispatch(arrayOf<Any?>(this), OP_RD_SCRATCH2, -1267425327, System.identityHashCode(this)) as ByteArray?

    fun readAlias(): String? =
        dispatch(arrayOf<Any?>(this), OP_RD_ALIAS, 1199689852, System.identityHashCode(this)) as String?

    fun readHint(): String? =
        dispatch(arrayOf<Any?>(this), OP_RD_HINT, 1562416795, System.identityHashCode(this)) as String?

    // ── Mutator. ────────────────────────────────────────────────────────────

    override fun wipe() {
        // Key 7 runs wipeScratch; its null result is discarded.
        dispatch(arrayOf<Any?>(this), OP_MT_WIPE, 436818201, System.identityHashCode(this))
    }

    companion object {
        /**
         * These counters are shared by every instance. Each update stores a non-negative sum
         * modulo 128, so starting from 0 and 1 they stay within 0..127.
         */
        private var stateA = 0
        private var stateB = 1

        /**
         * Each op is paired with the salt its method passes so that op + salt gives the branch
         * number; for the tag read, 1607772559 + -1607772555 = 4.
         */
        private const val OP_MT_WIPE       = -436818194
        private const val OP_RD_TAG        =  1607772559
        private const val OP_RD_KIND       = -2075137541
        private const val OP_RD_SCRATCH    =  717315536
        private const val OP_RD_ALIAS      = -1199689844
        private const val OP_RD_CONFIG     = -842701954
        private const val OP_RD_LABEL      =  2049119436
        private const val OP_RD_SCRATCH2   =  1267425332
        private const val OP_RD_HINT       = -1562416794

        /**
         * Route a branch selected by [op] and [salt] on the instance in `args[0]`.
         * [hash] varies per call but cancels out of the selector.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, op: Int, salt: Int, hash: Int): Any? {
            val notOp = op.inv()
            // For every bit combination of op, salt and hash, the bitwise terms reduce to op +
            // salt, so key is op + salt with Int wraparound. A changed constant must keep that sum
            // on the intended branch.
            val key = op * 273 + salt * -271 +
                (((salt.inv() or notOp or hash.inv()).inv()) or ((op or salt or hash).inv())) * -272 +
                (((notOp or hash).inv()) or ((notOp or salt).inv())) * -272 +
                (((op or hash).inv()) or salt) * 272

            // Any key outside 1 to 8 falls to configOf. args[0] must be a SeedState, or the cast
            // throws ClassCastException.
            return when (key) {
                1 -> {
                    val state = args[0] as SeedState
                    val b = stateB
                    // These steps add 0x55, so stateA = (stateB + 85) % 128 and then stateB =
                    // (stateA + 45) % 128. With stateB = 1 this gives stateA = 86 and stateB = 3.
                    val i4 = b and 0x55
                    val i5 = (b or 0x55) and i4.inv()
                    val i6 = i4 shl 1
                    val i7 = (i5 and i6) + (i5 or i6)
                    val i8 = i7 % 128
                    stateA = i8
                    val value = state.hint
                    val i10 = (i8 and 0x2e) + (i8 or 0x2e) - 0 - 1
                    stateB = i10 % 128
                    value
                }
                2 -> kindOf(args)
                3 -> {
                    val state = args[0] as SeedState
                    val b = stateB
                    // stateA is set to (stateB + 9) % 128 and then overwritten with (stateB + 103)
                    // % 128; stateB is left unchanged.
                    val i4 = b + 10
                    val i5 = ((i4 or -1) shl 1) - i4.inv()
                    stateA = i5 % 128
                    val value = state.label
                    val i7 = (b and 0x67) + (b or 0x67)
                    stateA = i7 % 128
                    value
                }
                4 -> {
                    val state = args[0] as SeedState
                    val b = stateB
                    // The xor and shifted-carry pair add 0x31, so stateA = (stateB + 49) % 128;
                    // the later steps give stateB = (stateA + 25) % 128.
                    val i4 = (b and 0x31.inv()) or (b.inv() and 0x31)
                    val i5 = (b and 0x31) shl 1
                    val i6 = (i4 xor i5) + ((i5 and i4) shl 1)
                    val i7 = i6 % 128
                    stateA = i7
                    val value = state.tag
                    val i9 = (i7 and 0x19.inv()) or (i7.inv() and 0x19)
                    val i10 = -(-((i7 and 0x19) shl 1))
                    val i11 = ((i9 or i10) shl 1) - (i10 xor i9)
                    stateB = i11 % 128
                    value
                }
                5 -> scratch2Of(args)
                6 -> {
                    val state = args[0] as SeedState
                    val i4 = stateB + 115
                    val i5 = i4 % 128
                    stateA = i5
                    val value = state.scratch
                    // These steps add 0x57 to i5, so stateB = (stateA + 87) % 128.
                    val i7 = i5 xor 0x57
                    val i8 = ((i5 and 0x57) or i7) shl 1
                    val i9 = -i7
                    val i10 = ((i8 or i9) shl 1) - (i9 xor i8)
                    stateB = i10 % 128
                    value
                }
                7 -> wipeScratch(args)
                8 -> {
                    val state = args[0] as SeedState
                    val a = stateA
                    // Both writes use the stateA read on entry, so stateB ends at (stateA + 125) %
                    // 128 and stateA stays unchanged.
                    val i4 = a + 76 - 1
                    stateB = i4 % 128
                    val value = state.alias
                    val i6 = a + 125
                    stateB = i6 % 128
                    value
                }
                else -> configOf(args)
            }
        }

        private fun kindOf(args: Array<Any?>): Any? {
            val state = args[0] as SeedState
            val a = stateA
            // i equals stateA + 65. The kind is therefore returned only when stateA is even;
            // otherwise NullPointerException is thrown after stateB is already updated. From the
            // initial stateA of 0, i = 65 and the kind comes back.
            val i = ((a or 0x42) shl 1) - (a xor 0x42) - 1
            stateB = i % 128
            val kind = state.kind
            if (i % 2 != 0) {
                return kind
            }
            throw NullPointerException()
        }

        private fun configOf(args: Array<Any?>): Any? {
            val state = args[0] as SeedState
            val b = stateB
            // i2 is stateB + 53 and i6 is stateB + 97, so both checks pass only for an odd stateB.
            // With the initial stateB of 1, stateA becomes 54 and then 98, and the config is
            // returned. An even stateB throws ArithmeticException.
            val i1 = (b xor 0x36) + ((b and 0x36) shl 1)
            val i2 = (i1 and 0.inv()) + (i1 or -1)
            stateA = i2 % 128
            val i3 = if (i2 % 2 != 0) 0 else 1
            val config = state.config
            if (i3 != 1) {
                throw ArithmeticException("/ by zero")
            }
            val i4 = b and 0x61
            val i5 = (b xor 0x61) or i4
            val i6 = (i4 and i5) + (i5 or i4)
            stateA = i6 % 128
            if (i6 % 2 == 0) {
                return config
            }
            throw NullPointerException()
        }

        private fun scratch2Of(args: Array<Any?>): Any? {
            val state = args[0] as SeedState
            val a = stateA
            // i1 is stateA + 77, so an odd stateA throws at once. For an even stateA, i5 is stateA
            // + 93, which is odd, so the buffer (possibly null) is returned. With stateA = 0,
            // stateB ends at 93.
            val i1 = a + 77
            stateB = i1 % 128
            val i2 = if (i1 % 2 == 0) 88 else 49
            val aux = state.scratch2
            if (i2 != 88) {
                val i3 = ((a xor 0x5d) or (a and 0x5d)) shl 1
                val i4 = -((a.inv() and 0x5d) or (a and 0x5d.inv()))
                val i5 = (i3 xor i4) + ((i4 and i3) shl 1)
                stateB = i5 % 128
                if (i5 % 2 != 0) {
                    return aux
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        private fun wipeScratch(args: Array<Any?>): Any? {
            val state = args[0] as SeedState
            val b = stateB
            // stateA becomes (stateB + 35) % 128 before either buffer is touched.
            val i1 = (b and 0x23.inv()) or (b.inv() and 0x23)
            val i2 = (b and 0x23) shl 1
            val i3 = (i1 xor i2) + ((i2 and i1) shl 1)
            stateA = i3 % 128
            // Overwrite the primary scratch in place with random bytes.
            Random.nextBytes(state.scratch)
            // If a second buffer was supplied, overwrite it too.
            val aux = state.scratch2
            // When scratch2 exists, stateB becomes (stateA + 51) % 128 and then stateA becomes
            // (stateB + 29) % 128. If that result is odd, NullPointerException is thrown only
            // after both buffers have already been overwritten.
            if (aux != null) {
                val a = stateA
                val i5 = a and 0x33
                val i6 = a or 0x33
                val i7 = ((i5 or i6) shl 1) - (i6 xor i5)
                stateB = i7 % 128
                Random.nextBytes(aux)
                val b1 = stateB
                val i9 = b1 xor 0x1d
                val i10 = (b1 and 0x1d) shl 1
                val i11 = (i9 and i10) + (i10 or i9)
                stateA = i11 % 128
                if (i11 % 2 == 0) {
                    return null
                }
                throw NullPointerException()
            }
            // Without scratch2, stateA is set to (stateB + 99) % 128 and null is returned with no
            // parity check.
            val i5 = stateB + 99
            stateA = i5 % 128
            return null
        }
    }
}
