/*
 * Builds a ScrollContainer from three run-time decoded strings (identifier, type and initial
 * state), a capability set from CapabilityProvider, standard dependencies and the default
 * container mode. The object is also a zero-argument function, so it can be passed wherever a
 * factory lambda is expected. The init block fills cipherBytes and the three key fields before
 * create or decrypt can run. decrypt walks a CipherCursor across the output and resolves four
 * static helpers by reflection. Each helper is resolved the first time it is needed, cached in
 * MethodLookup.xorKeyCache, and named by unscramble from cipherBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object ScrollContainerFactory25 : () -> ScrollContainer {

    /**
     * Each call delegates to create, so every invocation builds a new container.
     */
    override fun invoke(): ScrollContainer = create()

    fun create(): ScrollContainer {
        // decrypt returns Unit and writes its string into res[0], so every result comes back
        // through a one-element array.
        val idRes = arrayOfNulls<Any>(1)
        decrypt(
            ExpandableListView.getPackedPositionGroup(0L), "", "", "",
            (7315 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(), idRes
        )
        // intern returns the pooled instance, so equal decoded strings share one object.
        val id = (idRes[0] as String).intern()

        val typeRes = arrayOfNulls<Any>(1)
        decrypt(
            ExpandableListView.getPackedPositionForGroup(0).sign + 1842437995, "", "", "",
            (View.getDefaultSize(0, 0) + 47927).toChar(), typeRes
        )
        val containerType = (typeRes[0] as String).intern()

        // The cast assumes resolve returns a Set; any other result throws ClassCastException here.
        val capabilities = CapabilityProvider.resolve(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = Dependencies(DependencyType.STANDARD, 2)
        val defaultOwner = ContainerMode.DEFAULT

        val stateRes = arrayOfNulls<Any>(1)
        decrypt(
            SystemClock.elapsedRealtimeNanos().sign - 1, "", "", "",
            (TextUtils.getCapsMode("", 0, 0) + 37967).toChar(), stateRes
        )
        val initialState = (stateRes[0] as String).intern()

        return ScrollContainer(
            id,
            containerType,
            capabilities,
            dependencies,
            defaultOwner,
            initialState,
        )
    }

    /**
     * Stays null until initCipher runs in the init block; unscramble dereferences it with !! only
     * when it reads bytes past the first character.
     */
    private var cipherBytes: ByteArray? = null

    private val cipherOffset = 49

    private var xorKeyInt: Int = 0
    private var xorKeyChar: Char = '\u0000'
    private var xorKeyLong: Long = 0L

    /**
     * Runs once, on first access to the object, so the keys are set before any decrypt call reads
     * them.
     */
    init {
        initCipher()

        initKeys()
    }

    // Decodes a string; the key schedule is advanced through reflectively resolved helpers.
    private fun decrypt(shift: Int, seed: String, key: String, data: String, mask: Char, res: Array<Any?>) {
        // The output has one character per data character; seed and key only steer the key stream.
        val dataChars = data.toCharArray()
        val keyChars = key.toCharArray()
        val seedChars = seed.toCharArray()

        val cursor = CipherCursor()

        // The loop overwrites entries of these working copies as it produces characters.
        val seedState = seedChars.copyOf()
        val keyState = keyChars.copyOf()

        // Before any output is produced, the mask alters the first seed character and the shift
        // alters the third key character.
        seedState[0] = (seedState[0].code xor mask.code).toChar()
        keyState[2] = (keyState[2].code + shift).toChar()

        val out = CharArray(dataChars.size)
        cursor.position = 0

        // The helpers read and update the cursor, so the cursor's position and value carry state
        // between the reflective calls.
        while (cursor.position < out.size) {
            try {
                val methodCache = MethodLookup.xorKeyCache

                // Each helper has its own cache key. Later characters and later decrypt calls
                // reuse the cached Method instead of repeating the lookup.
                var first = methodCache[353130590]
                if (first == null) {
                    val owner = MethodLookup.decodeMethodClass(
                        53 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                        1053 - (Process.myTid() shr 22)
                    ) as Class<*>
                    val seedByte: Byte = -1
                    val next = (seedByte + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    unscramble(seedByte, next.toInt(), next, name)
                    first = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache[353130590] = first
                }
                // The first helper returns an index into keyState. The second returns an index
                // used for both seedState and keyState.
                val idx1 = (first as Method).invoke(null, cursor) as Int

                var second = methodCache[-691465544]
                if (second == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                    val owner = MethodLookup.decodeMethodClass(
                        52 - TextUtils.getCapsMode("", 0, 0),
                        (31655 - volumeSign).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 2114
                    ) as Class<*>
                    val seedByte: Byte = -1
                    val next = (-seedByte).toByte()
                    val name = arrayOfNulls<Any>(1)
                    unscramble(seedByte, next.toInt(), (next - 1).toByte(), name)
                    second = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache[-691465544] = second
                }
                val idx2 = (second as Method).invoke(null, cursor) as Int

                // The seed index cycles with period 4, so positions 0 to 5 read seed entries 0, 1,
                // 2, 3, 0, 1.
                val p1 = seedState[cursor.position % 4].code * 32718
                val k = keyState[idx1]

                var third = methodCache[-661413683]
                if (third == null) {
                    val owner = MethodLookup.decodeMethodClass(
                        40 - KeyEvent.keyCodeFromString(""),
                        (Color.alpha(0) + 46272).toChar(),
                        1700 - ExpandableListView.getPackedPositionGroup(0L)
                    ) as Class<*>
                    val seedByte: Byte = -1
                    val name = arrayOfNulls<Any>(1)
                    unscramble(seedByte, seedByte.toInt() and 0x35, 0, name)
                    third = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.java,
                        Int::class.java
                    )
                    methodCache[-661413683] = third
                }
                (third as Method).invoke(null, cursor, p1, k.code)

                // The second product reads the seed at idx2 rather than at the cycling position.
                val p2 = seedState[idx2].code * 32718
                val k2 = keyState[idx1]

                var fourth = methodCache[902311227]
                if (fourth == null) {
                    val owner = MethodLookup.decodeMethodClass(
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 49,
                        Color.green(0).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 2982
                    ) as Class<*>
                    val seedByte: Byte = -1
                    val name = arrayOfNulls<Any>(1)
                    unscramble(seedByte, seedByte.toInt() and 0x34, 0, name)
                    fourth = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    methodCache[902311227] = fourth
                }
                // The fourth helper mixes the product with the key character into a replacement,
                // stored at idx2 so later positions see it.
                val newKey = (fourth as Method).invoke(null, p2, k2.code) as Char

                keyState[idx2] = newKey

                // After the third helper, cursor.value holds this position's key-stream character;
                // it is fed back into the seed state and also used to mask the output.
                seedState[idx2] = cursor.value
                val c3 = cursor.value

                val pos = cursor.position
                // Each key field is XORed with the same 64-bit constant and narrowed to its type.
                // All terms are then XORed with the data character, and the low 16 bits become the
                // output char.
                out[pos] = (c3.code.toLong()
                        xor dataChars[pos].code.toLong()
                        xor (xorKeyLong xor 0x92f4e2a0773cbefeUL.toLong())
                        xor (xorKeyInt.toLong() xor 0x92f4e2a0773cbefeUL.toLong()).toInt().toLong()
                        xor (xorKeyChar.code.toLong() xor 0x92f4e2a0773cbefeUL.toLong()).toInt().toChar().code.toLong())
                    .toInt().toChar()

                // The position advances only after a successful write, so an exception stops the
                // loop at the failing character.
                cursor.position = pos + 1
            } catch (t: Throwable) {
                // reflective calls wrap failures; rethrow the underlying cause when there is one
                throw t.cause ?: t
            }
        }

        // Reached only when every position succeeded; a thrown failure leaves res[0] unchanged.
        res[0] = String(out)
    }

    /**
     * These values are combined with a fixed constant in decrypt, never used directly.
     */
    private fun initKeys() {
        xorKeyChar = '\ubefe'
        xorKeyLong = -8422623043913789094L
        xorKeyInt = 2000469758
    }

    /**
     * Gives cipherBytes a non-null value before any unscramble call.
     */
    private fun initCipher() {
        cipherBytes = byteArrayOf()
    }

    // Builds a short name from the cipher bytes, one byte per character.
    private fun unscramble(seed: Byte, salt: Int, flip: Byte, outRef: Array<Any?>) {
        // The first character is 119 minus salt. Each later character adds the next cipher byte to
        // the running sum, truncated to a byte.
        var acc = 119 - salt
        val src = cipherBytes
        // Because pos is incremented before each read, the first byte read is at seed + 5.
        var pos = seed + 4

        // For example, flip 0 gives limit 1, so only the initial sum is emitted and cipherBytes is
        // never indexed; flip 1 gives four characters.
        val limit = (flip * 3) + 1
        val buffer = ByteArray(limit)
        val last = limit - 1

        var i = 0
        // When cipherBytes is null, the start position is added to the sum instead of being used
        // to index bytes.
        if (src == null) {
            acc += pos
        }

        while (true) {
            buffer[i] = acc.toByte()
            pos++
            if (i == last) {
                // Masking with 0xff maps negative bytes to 128..255 instead of sign-extending them
                // into high char values.
                outRef[0] = String(CharArray(limit) { (buffer[it].toInt() and 0xff).toChar() })
                return
            }
            i++
            acc += src!![pos]
        }
    }

}
