/*
 * Builds a ContainerDescriptor when the object is called as a no-argument function. invoke calls
 * createContainer, which gets three strings from decrypt and combines them with a set from
 * SetFactory, a DependencySet and ContainerMode.standard. decrypt walks the cipher text with a
 * CipherState and calls four methods that it finds by reflection, using names built by decodeName
 * and caching each Method in ReflectionLoader.methodCache. The init block must fill the name table
 * and the key fields first, because decodeName and decrypt read them. The counter and parity
 * fields are stepped modulo 128 throughout but never reach the decoded text.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * A single object, so the keys, the name table and the counters are shared by every caller of
 * invoke.
 */
internal object ContainerSupplier21 : () -> Any {
    /**
     * XORed with each of keyLong, keyInt and keyChar in the final mixing step of decrypt.
     */
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    private var keyChar = '\u0000'
    private var keyLong = 0L
    private var keyInt = 0
    private var decodeCounter = 0
    private var decodeParity = 1
    private var flowCounter = 0
    private var flowParity = 1

    /**
     * Runs once, on first access to the object, so the name table and keys are set before invoke
     * can reach decodeName or decrypt.
     */
    init {
        initNameTable()
        decodeCounter = 0
        decodeParity = 1
        flowCounter = 0
        flowParity = 1
        initKeys()
        val step = flowCounter + 69
        flowParity = step % 128
        if (step % 2 == 0) {
            val unused = 28 / 0
        }
    }

    // Decodes an obfuscated string; the mixing steps are resolved reflectively and cached.
    private fun decrypt(shift: Int, seedText: String?, keyText: String?, cipherText: String?, salt: Char, out: Array<Any?>) {
        // Each call steps the decode counters modulo 128, using the other counter plus a constant.
        val step = decodeParity + 37
        decodeCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val cipher = cipherText?.toCharArray()
        if (cipherText != null) {
            decodeCounter = (decodeParity + 89) % 128
        }
        val key = keyText?.toCharArray()
        if (keyText != null) {
            decodeParity = (decodeCounter + 41) % 128
            decodeCounter = (decodeParity + 25) % 128
        }
        val seed = seedText?.toCharArray()
        val state = CipherState()
        // The seed and key must be non-null, and the seed needs at least four chars because the
        // loop indexes it with state.index % 4.
        val length = seed!!.size
        val seedCopy = CharArray(length)
        val keyLength = key!!.size
        val keyCopy = CharArray(keyLength)
        System.arraycopy(seed, 0, seedCopy, 0, length)
        System.arraycopy(key, 0, keyCopy, 0, keyLength)
        // The salt changes only the first seed char and the shift changes only the third key char,
        // so the key needs at least three chars.
        seedCopy[0] = (seedCopy[0].code xor salt.code).toChar()
        keyCopy[2] = (keyCopy[2].code + shift).toChar()
        val outLength = cipher!!.size
        val result = CharArray(outLength)
        state.index = 0
        while (state.index < outLength) {
            val cache = ReflectionLoader.methodCache
            val first: Int
            val second: Int
            try {
                // Each Method is looked up once and then reused from the cache under this fixed
                // key, so decodeName and getMethod run only on the first pass.
                var method = cache.get(353130590)
                if (method == null) {
                    val owner = ReflectionLoader.loadClass(53
                            - (ViewConfiguration.getEdgeSlop() shr 16), TextUtils.getCapsMode("", 0, 0).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 1053) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, names)
                    method = owner.getMethod(names[0] as String, Any::class.java)
                    cache.put(353130590, method)
                }
                // first and second are used as indexes into keyCopy and seedCopy, so both must
                // stay within those arrays' bounds.
                first = (method as Method).invoke(null, state) as Int
                var secondMethod = cache.get(-691465544)
                if (secondMethod == null) {
                    val owner = ReflectionLoader.loadClass((ViewConfiguration.getDoubleTapTimeout()
                            shr 16) + 52, ((KeyEvent.getMaxKeyCode() shr 16) + 31654).toChar(),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2113) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, names)
                    secondMethod = owner.getMethod(names[0] as String, Any::class.java)
                    cache.put(-691465544, secondMethod)
                }
                second = (secondMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflection wraps the target's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the real error; a lookup failure with no cause is
                // rethrown as it is.
                throw e.cause ?: e
            }
            val seedMix = seedCopy[state.index % 4].code * 32718
            val keyAtFirst = keyCopy[first]
            try {
                var method = cache.get(-661413683)
                if (method == null) {
                    val owner = ReflectionLoader.loadClass(Color.argb(0, 0, 0, 0) + 40,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 46273).toChar(), Color.alpha(0) + 1700) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0x35, names)
                    method = owner.getMethod(names[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-661413683, method)
                }
                (method as Method).invoke(null, state, seedMix, keyAtFirst.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyMix = seedCopy[second].code * 32718
            val keyAtFirstAgain = keyCopy[first]
            val mixedChar: Char
            try {
                var method = cache.get(902311227)
                if (method == null) {
                    val owner = ReflectionLoader.loadClass(48
                            - KeyEvent.getModifierMetaStateMask().toByte(), Color.blue(0).toChar(),
                            2982 - (ViewConfiguration.getTapTimeout() shr 16)) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0x34, names)
                    method = owner.getMethod(names[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(902311227, method)
                }
                mixedChar = (method as Method).invoke(null, keyMix, keyAtFirstAgain.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The key and seed buffers are updated in place, so each later position depends on all
            // earlier ones.
            keyCopy[second] = mixedChar
            seedCopy[second] = state.value
            val current = seedCopy[second]
            val pos = state.index
            // Mixes the current seed char and the cipher char with the three masked keys; the int
            // mask part is cut to 32 bits and the char part to 16 bits before XOR, and the next
            // line keeps only the low 16 bits.
            val mixed = (current.code xor cipher[pos].code).toLong() xor (keyLong xor KEY_MASK) xor
                    (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
            result[pos] = mixed.toInt().toChar()
            state.index = pos + 1
        }
        out[0] = String(result)
    }

    /**
     * Delegates to createContainer and returns its result. The flow counters are stepped before
     * and after, but the container is not changed.
     */
    override fun invoke(): Any {
        flowParity = (flowCounter + 39) % 128
        val container = createContainer()
        val step = flowCounter + 125
        flowParity = step % 128
        if (step % 2 != 0) {
            return container
        }
        val unused = 57 / 0
        return container
    }

    /**
     * Each of the three strings is decoded with its own salt and shift taken from platform calls.
     */
    fun createContainer(): ContainerDescriptor {
        val keyCode = KeyEvent.keyCodeFromString("")
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The sign of the thread time, mapped to -1, 0 or 1, is added to a base value, so the salt
        // differs by at most one across those cases.
        val firstSalt = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 26853).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(keyCode, "", "\u0000\u0000\u0000\u0000", "", firstSalt, firstOut)
        // Interning means that equal decoded values share one String instance.
        val first = (firstOut[0] as String).intern()
        val maxKeyShift = KeyEvent.getMaxKeyCode() shr 16
        val secondSalt = KeyEvent.getDeadChar(0, 0).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(maxKeyShift, "", "\u0000\u0000\u0000\u0000", "", secondSalt, secondOut)
        val second = (secondOut[0] as String).intern()
        val entries = SetFactory.create(arrayOfNulls<Any>(0), -1500058892, 1500058899,
                System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = DependencySet(DependencyKinds.standard, 2)
        val mode = ContainerMode.standard
        val measureMode = View.MeasureSpec.getMode(0)
        val maxVolume = AudioTrack.getMaxVolume()
        // Works like the first salt, but the sign of the maximum volume is subtracted from the
        // base.
        val thirdSalt = (45478 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decrypt(measureMode, "", "\u0000\u0000\u0000\u0000", "", thirdSalt, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ContainerDescriptor(first, second, entries, dependencies, mode, third)
        // Steps the flow counter after construction; the container is already built and is not
        // affected.
        flowCounter = (flowParity + 125) % 128
        return container
    }

    /**
     * Sets the values that every decrypt call XORs into its output chars.
     */
    private fun initKeys() {
        keyChar = '\u94ca'
        keyLong = -7857406271031558402L
        keyInt = 2000469758
    }

    // Builds a reflective method name from the name table.
    private fun decodeName(offset: Int, halfLength: Int, seed: Byte, out: Array<Any?>) {
        // With halfLength 0, length is 0*2+1 = 1, so only the starting value is written and the
        // table is never read.
        var position = 4 - offset * 4
        var value = 119 - seed
        val length = halfLength * 2 + 1
        val table = nameTable
        val bytes = ByteArray(length)
        var written = 0
        // The table is only null before initNameTable runs; in that case the start position and
        // value are shifted by the length.
        if (table == null) {
            position++
            value = -length + value
        }
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == length) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each further byte is the previous value minus the next table entry.
            val delta = table!![position]
            position++
            written = next
            value = -delta + value
        }
    }

    /**
     * Sets an empty array rather than null, so decodeName's null branch is not taken after init.
     */
    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 104
    }
}
