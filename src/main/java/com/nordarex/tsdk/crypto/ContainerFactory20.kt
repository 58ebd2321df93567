/*
 * Builds a ScrollContainer from three strings produced at runtime, plus a set, an animation spec
 * and a lookup instance. invoke forwards to createContainer, which calls decryptString three
 * times, each with an int array and a target character count. decryptString maps the tokens array
 * through a reflectively resolved static method to get round keys. It then runs each pair of ints
 * through a 16-round Feistel pass on a shared KeyMixer state. Reflected methods are cached in
 * ClassResolver.methodCache under fixed integer keys, and their names are built by
 * decodeByteString.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

@Suppress("SpellCheckingInspection", "UNUSED_VARIABLE", "DEPRECATION")
internal object ContainerFactory20 : () -> ScrollContainer {
    /**
     * Source bytes for decodeByteString's running sum, set once by initKeyBytes.
     */
    private var keyBytes: ByteArray? = null
    private var seed = 0
    /**
     * Raw round-key tokens; decryptString dereferences this with a non-null assertion, so it must
     * be set before any decryption.
     */
    private var tokens: IntArray? = null
    /**
     * The four counters are only rewritten with mod 128 arithmetic around calls and never feed
     * into decoded data.
     */
    private var tokenIndex = 0
    private var tokenIndexAlt = 0
    private var tokenBase = 0
    private var tokenBaseAlt = 0

    /**
     * Runs once on first access; tokenBase ends as (1 + 85) % 128 = 86.
     */
    init {
        initKeyBytes()
        tokenIndex = 0
        tokenIndexAlt = 1
        tokenBase = 0
        tokenBaseAlt = 1
        initTokens()
        val step = tokenBaseAlt + 85
        tokenBase = step % 128
        val parity = step % 2
    }

    /**
     * Writes a String of 1 - 2 * length chars to out[0]; the first char is 121 - flag and each
     * later char adds the next keyBytes entry to the running value.
     */
    private fun decodeByteString(offset: Byte, length: Byte, flag: Byte, out: Array<Any?>) {
        // builds a byte string as a running sum over keyBytes
        val bytes = keyBytes
        var value = 121 - flag
        val size = 1 - length * 2
        var bytePos = 3 - offset * 2
        val buf = ByteArray(size)
        var charIdx = -1
        val last = size - 1
        // A null keyBytes only allows single-char results, because the loop dereferences bytes
        // after the first char; with length 0 the loop returns on its first pass without reading
        // it.
        if (bytes == null) {
            value = bytePos + value
        }
        while (true) {
            charIdx++
            bytePos++
            buf[charIdx] = value.toByte()
            if (charIdx == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the string length equals size.
                out[0] = String(buf, Charsets.ISO_8859_1)
                return
            }
            value += bytes!![bytePos]
        }
    }

    /**
     * encoded holds two ints per block and each int packs two 16-bit chars, so charBuf is sized at
     * twice encoded.size; only the first charCount chars are returned through out[0].
     */
    private fun decryptString(encoded: IntArray, charCount: Int, out: Array<Any?>) {
        val state = KeyMixer()
        val segBuf = CharArray(4)
        val charBuf = CharArray(encoded.size * 2)
        // This first mapping pass is used only for its size, which fixes how many round keys are
        // copied.
        var masked = tokens
        if (masked != null) {
            val count = masked.size
            val mapped = IntArray(count)
            for (i in 0 until count) {
                val token = masked[i]
                val value = try {
                    val args = arrayOf<Any?>(token)
                    val cache = ClassResolver.methodCache
                    // The method is resolved once, from a class located by
                    // ClassResolver.resolveClass and a name from decodeByteString, then reused
                    // from the cache.
                    var method = cache[2088758631]
                    if (method == null) {
                        val cls = ClassResolver.resolveClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 34,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1194
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the invoked method's own exception reaches
                    // the caller.
                    throw e.cause ?: e
                }
                mapped[i] = value
            }
            masked = mapped
        }
        val length = masked!!.size
        val roundKeys = IntArray(length)
        var keys = tokens
        if (keys != null) {
            val step = tokenIndex + 111
            tokenIndexAlt = step % 128
            val parity = step % 2
            val count = keys.size
            val mapped = IntArray(count)
            for (i in 0 until count) {
                val token = keys[i]
                val value = try {
                    val args = arrayOf<Any?>(token)
                    val cache = ClassResolver.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val cls = ClassResolver.resolveClass(
                            AndroidCharacter.getMirror('0').code - 14,
                            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1194
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[i] = value
            }
            keys = mapped
        }
        // The rounds read roundKeys[0..15] and the final step reads [16] and [17], so at least 18
        // tokens are needed.
        System.arraycopy(keys, 0, roundKeys, 0, length)

        state.index = 0
        // Nothing in this loop body advances state.index directly; termination depends on the
        // reflective call at its end updating it.
        while (state.index < encoded.size) {
            var blockIndex = state.index
            val step = tokenIndex + 95
            tokenIndexAlt = step % 128
            val parity = step % 2
            val word = encoded[blockIndex]
            // The high half of the first word becomes c0 and the low half c1; for example
            // 0x00410042 gives c0 = 0x41 and c1 = 0x42.
            val c0 = (word shr 16).toChar()
            segBuf[0] = c0
            val c1 = word.toChar()
            segBuf[1] = c1
            val c2 = (encoded[blockIndex + 1] shr 16).toChar()
            segBuf[2] = c2
            blockIndex++
            val c3 = encoded[blockIndex].toChar()
            segBuf[3] = c3

            // Reassembles the four 16-bit chars into 32-bit left and right halves.
            state.left = (c0.code shl 16) + c1.code
            state.right = (c2.code shl 16) + c3.code

            KeyMixer.scheduleKeys(roundKeys)

            // 16-round Feistel decryption
            for (round in 0 until 16) {
                val roundStep = tokenIndex + 45
                tokenIndexAlt = roundStep % 128
                val roundParity = roundStep % 2
                // Each round xors left with its key, mixes it, and passes state and the mixed
                // value to a reflective method whose Int result becomes the new right half.
                state.left = state.left xor roundKeys[round]
                val fBox = KeyMixer.mix(state.left)
                val fBoxOutput = try {
                    val args = arrayOf<Any?>(state, fBox, state, state)
                    val cache = ClassResolver.methodCache
                    var method = cache[-525720768]
                    if (method == null) {
                        val cls = ClassResolver.resolveClass(
                            ExpandableListView.getPackedPositionType(0L) + 51,
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 9557).toChar(),
                            View.resolveSize(0, 0) + 3031
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, keyBytes!!.size.toByte(), name)
                        method = cls.getMethod(
                            name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Any::class.java, Any::class.java
                        )
                        cache[-525720768] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // swap left and right halves
                state.left = state.right
                state.right = fBoxOutput
            }

            // output block with the final key whitening
            val left = state.left
            val right = state.right
            // The halves cross here: the old left whitened by key 16 becomes right, and the old
            // right whitened by key 17 becomes left.
            val newRight = left xor roundKeys[16]
            state.right = newRight
            val newLeft = right xor roundKeys[17]
            state.left = newLeft
            // ushr splits each half back into two unsigned 16-bit chars.
            segBuf[0] = (newLeft ushr 16).toChar()
            segBuf[1] = newLeft.toChar()
            segBuf[2] = (newRight ushr 16).toChar()
            segBuf[3] = newRight.toChar()
            KeyMixer.scheduleKeys(roundKeys)

            // store decrypted pair into output char array
            val offset = state.index
            // Block index i fills chars 2i to 2i+3, which fit in charBuf only while i is at most
            // encoded.size - 2.
            charBuf[offset * 2] = segBuf[0]
            charBuf[offset * 2 + 1] = segBuf[1]
            charBuf[offset * 2 + 2] = segBuf[2]
            charBuf[offset * 2 + 3] = segBuf[3]

            // updates the block state before the next iteration
            try {
                val args = arrayOf<Any?>(state, state)
                val cache = ClassResolver.methodCache
                var method = cache[-1688645334]
                if (method == null) {
                    val cls = ClassResolver.resolveClass(
                        51 - android.os.Process.getGidForName(""),
                        (31654 - Color.alpha(0)).toChar(),
                        2113 - TextUtils.indexOf("", "")
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeByteString(0, 0, 1, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1688645334] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // charCount must not exceed charBuf's length, or the String constructor throws.
        out[0] = String(charBuf, 0, charCount)
    }

    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        // The count is 3 plus the sign of the thread time: a positive time gives 4 chars, exactly
        // one block; zero gives 3.
        val threadTime = SystemClock.currentThreadTimeMillis()
        decryptString(
            intArrayOf(-845794467, 1066218646),
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 3,
            firstOut
        )
        val first = (firstOut[0] as String).intern()

        val secondOut = arrayOfNulls<Any>(1)
        // Scroll bar sizes below 256 shift to 0, giving a count of 50.
        decryptString(intArrayOf(), 50 - (ViewConfiguration.getScrollBarSize() shr 8), secondOut)
        val second = (secondOut[0] as String).intern()

        // Builds the set from an empty array, two constants and the wall-clock time truncated to
        // Int.
        val set = SetFactory.createSet(
            emptyArray(), -462593472, 462593480,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val animation = AnimationSpec(HierarchyHolder.dragTag, -1, -1)
        val lookup = KeyLookup.lookupInstance

        // Zero quarter-seconds converts to 0.0 degrees, so the count is 46.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(
            intArrayOf(),
            46 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
            thirdOut
        )
        val third = (thirdOut[0] as String).intern()

        val container = ScrollContainer(first, second, set, animation, lookup, third)
        // The container is returned only when step is odd; on the first invoke tokenBase is (1 +
        // 49) % 128 = 50, so step is 89 and the container is returned.
        val step = tokenBase + 39
        tokenBaseAlt = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initTokens() {
        tokens = intArrayOf()
    }

    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        seed = 65
    }

    /**
     * Updates tokenBase before building and tokenBaseAlt after, so createContainer sees the value
     * set here.
     */
    override fun invoke(): ScrollContainer {
        val step = tokenBaseAlt + 49
        tokenBase = step % 128
        val parity = step % 2
        val container = createContainer()
        val next = tokenBase + 97
        tokenBaseAlt = next % 128
        val nextParity = next % 2
        return container
    }

}
