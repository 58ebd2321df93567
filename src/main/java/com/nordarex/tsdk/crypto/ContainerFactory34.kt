/*
 * Assembles a ContainerSpec on demand. Invoking the object runs buildContainer, which decodes
 * three texts with decryptString and pairs them with an entry set from SetFactory, a
 * DependencySpec and the default ContainerMode. decryptString builds its output one character at a
 * time through four helper methods that it finds by reflection and caches in ReflectCache under
 * fixed integer keys. Those helpers share a DecoderState, whose pos and value fields carry the
 * current index and the produced character. The counter fields are object-wide state, kept in
 * 0..127 by modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactory34 : () -> ContainerSpec {
    /**
     * decryptString reads only decryptCounterPeer; decryptCounter is recomputed from it before
     * each use.
     */
    private var decryptCounter = 0
    private var decryptCounterPeer = 1
    private var invokeCounter = 0
    private var invokeCounterPeer = 1

    private const val keyLength = 17

    // Mask applied to every key before it is mixed into a decrypted character
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * Each of these three fields is xored with KEY_MASK before it joins an output character. Only
     * the low 16 bits of the combined value survive the final toChar.
     */
    private var keyChar: Char = 62217.toChar()
    private var keyLong: Long = -7857406271031558402L
    private var keyInt: Int = 2000469758

    // Byte deltas from which the names of the reflected helper methods are built
    private var decodeTable: ByteArray? = byteArrayOf()

    init {
        invokeCounterPeer = (invokeCounter + 1) % 128
    }

    // Decrypts keyB, using cipher and keyA as the key material and helper methods resolved by reflection
    private fun decryptString(
        seed: Int,
        cipher: String,
        keyA: String,
        keyB: String,
        keyShift: Char
    ): String {
        // Worked case: with decryptCounterPeer at its initial 1, decryptCounter becomes 90 and
        // maskCounter 185, which is odd, so decoding goes on and the peer becomes 57.
        decryptCounter = (decryptCounterPeer + 89) % 128
        val keyChars = keyB.toCharArray()
        val maskCounter = decryptCounter + 95
        decryptCounterPeer = maskCounter % 128
        // An even sum ends the call with NullPointerException before any character is decoded.
        if (maskCounter % 2 == 0) {
            keyA.toCharArray()
            throw NullPointerException()
        }
        val maskChars = keyA.toCharArray()
        val cipherChars = cipher.toCharArray()
        decryptCounter = (decryptCounterPeer + 61) % 128
        val state = DecoderState()

        val cipherCopy = CharArray(cipherChars.size)
        val maskCopy = CharArray(maskChars.size)
        System.arraycopy(cipherChars, 0, cipherCopy, 0, cipherCopy.size)
        System.arraycopy(maskChars, 0, maskCopy, 0, maskCopy.size)

        // Indexes 0 and 2 are written unconditionally, so cipher needs at least one character and
        // keyA at least three.
        cipherCopy[0] = (cipherCopy[0].code xor keyShift.code).toChar()
        maskCopy[2] = (maskCopy[2].code + seed.toChar().code).toChar()

        // The output is as long as keyB, so an empty keyB skips the loop. Each step indexes
        // cipherCopy at pos % 4 and at right, and maskCopy at left and right, so the helper
        // results must fall inside both arrays.
        val output = CharArray(keyChars.size)
        state.pos = 0
        while (state.pos < output.size) {
            decryptCounter = (decryptCounterPeer + 63) % 128
            // Resolved methods are cached under fixed keys
            val cache = ReflectCache.methodCache
            val left = try {
                var leftMethod = cache[353130590]
                if (leftMethod == null) {
                    val owner = ReflectCache.resolveClass(
                        53 - TextUtils.getCapsMode("", 0, 0),
                        TextUtils.indexOf("", "").toChar(),
                        1053 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    ) as Class<*>
                    // decodeName(0, 0, x) yields a one-character name. Later iterations and calls
                    // reuse the cached Method.
                    leftMethod = owner.getMethod(decodeName(0, 0, 0), Any::class.java)
                    cache[353130590] = leftMethod
                }
                (leftMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception, so rethrowing the cause surfaces the
                // helper's own exception; a failure with no cause is rethrown as is.
                throw e.cause ?: e
            }
            val right = try {
                var rightMethod = cache[-691465544]
                if (rightMethod == null) {
                    val owner = ReflectCache.resolveClass(
                        View.combineMeasuredStates(0, 0) + 52,
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 31654).toChar(),
                        View.getDefaultSize(0, 0) + 2113
                    ) as Class<*>
                    rightMethod = owner.getMethod(decodeName(0, 0, 1), Any::class.java)
                    cache[-691465544] = rightMethod
                }
                (rightMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Only the first four cipherCopy slots feed mixed, because of pos % 4.
            val mixed = cipherCopy[state.pos % 4].code * 32718
            val leftChar = maskCopy[left]
            try {
                var mutateMethod = cache[-661413683]
                if (mutateMethod == null) {
                    val owner = ReflectCache.resolveClass(
                        TextUtils.indexOf("", '0') + 41,
                        (46272 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                        1699 - android.os.Process.getGidForName("")
                    ) as Class<*>
                    mutateMethod = owner.getMethod(
                        decodeName(0, 0, 0x35),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-661413683] = mutateMethod
                }
                (mutateMethod as Method).invoke(null, state, mixed, leftChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixedRight = cipherCopy[right].code * 32718
            val rightChar = maskCopy[left]
            val decoded = try {
                var charMethod = cache[902311227]
                if (charMethod == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectCache.resolveClass(
                        97 - AndroidCharacter.getMirror('0').code,
                        (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 2982
                    ) as Class<*>
                    charMethod = owner.getMethod(
                        decodeName(0, 0, 0x34),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[902311227] = charMethod
                }
                (charMethod as Method).invoke(null, mixedRight, rightChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The decoded char replaces the mask slot at right, and state.value replaces the
            // cipher slot at right. Later positions therefore depend on earlier ones, and these
            // writes must stay after both helper calls.
            maskCopy[right] = decoded
            val produced = state.value
            cipherCopy[right] = produced
            val pos = state.pos
            // The produced value is xored with keyB's character at pos and the three masked key
            // fields, then truncated to 16 bits.
            output[pos] = (produced.code.toLong() xor
                    keyChars[pos].code.toLong() xor
                    (keyLong xor KEY_MASK) xor
                    (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.pos = pos + 1
        }

        return String(output)
    }

    // Builds a method name by summing byte deltas from decodeTable onto a start value
    private fun decodeName(first: Int, second: Int, third: Int): String {
        // Every shown caller passes 0 for first and second, which gives length 1 and index 4. The
        // loop then stores value and returns at pos 0 without reading the table. For example,
        // decodeName(0, 0, 1) starts value at 118 and returns a one-character name. A null table
        // instead sets value to last + start, which is 4 for length 1.
        val table = decodeTable
        val length = 1 - first * 2
        var index = 4 - second * 3
        var value = 119 - third
        val bytes = ByteArray(length)
        var pos = -1
        val last = length - 1
        if (table == null) {
            val start = index
            index++
            value = last + start
        }
        while (true) {
            pos++
            bytes[pos] = value.toByte()
            if (pos == last) {
                // Masking with 0xff maps byte values above 127 to chars 128..255 rather than
                // negative codes.
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            val delta = table!![index]
            index++
            value += delta
        }
    }

    //region bootstrap
    override fun invoke(): ContainerSpec {
        // buildContainer never reads invokeCounter, so these counter updates do not change the
        // returned spec.
        invokeCounterPeer = (invokeCounter + 107) % 128
        val container = buildContainer()
        invokeCounter = (invokeCounterPeer + 125) % 128
        return container
    }
    //endregion

    // region Implementation
    fun buildContainer(): ContainerSpec {
        // Color.rgb(0, 0, 0) is 0xFF000000 as an Int, so adding 0x1000000 makes this seed 0. The
        // second seed, TextUtils.indexOf("", ""), is also 0, while the third depends on the
        // calling thread's id. Interning makes equal texts share one String instance.
        val firstText = decryptString(
            Color.rgb(0, 0, 0) + 0x1000000, "", "\u0000\u0000\u0000\u0000", "",
            (64350 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
        ).intern()
        val secondText = decryptString(
            TextUtils.indexOf("", ""), "", "\u0000\u0000\u0000\u0000", "",
            (3919 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
        ).intern()
        // The factory's result is only cast to Set here; its contents are decided by SetFactory.
        val entries = SetFactory.create(arrayOf<Any?>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val dependency = DependencySpec(DependencyKind.DEFAULT, 3)
        val mode = ContainerMode.DEFAULT
        val thirdText = decryptString(
            (android.os.Process.myTid() shr 22) + -409443449, "", "\u0000\u0000\u0000\u0000", "",
            (17429 - TextUtils.getOffsetBefore("", 0)).toChar()
        ).intern()

        // The argument order fixes which decoded text lands in which ContainerSpec slot.
        val result = ContainerSpec(
            firstText,
            secondText,
            entries,
            dependency,
            mode,
            thirdText
        )

        invokeCounterPeer = (invokeCounter + 81) % 128
        return result
    }
    //endregion

}
