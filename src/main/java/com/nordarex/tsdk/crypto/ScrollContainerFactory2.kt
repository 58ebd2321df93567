/*
 * Builds ScrollContainer values whose three string fields come from running decrypt on fixed key
 * text, alongside a set from WidthHelper.newSet, a Dependencies built from Defaults.drag and
 * Mode.DEFAULT. invoke delegates to create, and create calls decrypt three times. decrypt fetches
 * four helper methods through reflection, caches each in ReflectionCache.methods under a fixed
 * integer key, and gets each method name from decodeBytes. The init block must run initKeyBytes
 * and setKeyConstants before any decrypt call, because decodeBytes reads keyBytes and decrypt
 * reads keyChar, keyLong and keyInt. The counters tokenIndex, tokenStep, stateA and stateB are
 * shared object state that each call rewrites.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Being a function type, the object can be called directly, so ScrollContainerFactory2() gives the
 * same result as invoke().
 */
internal object ScrollContainerFactory2 : () -> ScrollContainer {
    // Mask applied to the key constants when a character is decoded.
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * Offsets that decodeBytes adds between the bytes it builds; only initKeyBytes assigns it.
     */
    private var keyBytes: ByteArray? = null
    private var magic = 0
    private var keyChar: Char = 0.toChar()
    private var keyLong: Long = 0L
    private var keyInt: Int = 0
    /**
     * tokenIndex and tokenStep change only inside decrypt; each update is reduced mod 128, so
     * values from non-negative inputs stay in 0..127.
     */
    private var tokenIndex = 0
    private var tokenStep = 1
    /**
     * stateA and stateB change in init, invoke and create, with the same mod 128 reduction.
     */
    private var stateA = 0
    private var stateB = 1

    /**
     * Order matters: the key bytes and constants are set before stateA is derived. With stateB = 1
     * here, stateA becomes (1 + 7) % 128 = 8.
     */
    init {
        initKeyBytes()
        tokenIndex = 0
        tokenStep = 1
        stateA = 0
        stateB = 1
        setKeyConstants()
        stateA = (stateB + 7) % 128
    }

    // Decodes an obfuscated string with the given key material, using helper methods looked up by reflection.
    private fun decrypt(seed: Int, head: String, key: String, data: String, mask: Char): String {
        val dataChars = data.toCharArray()
        val keyStep = tokenStep + 31
        tokenIndex = keyStep % 128
        val keyChars: CharArray
        if (keyStep % 2 != 0) {
            keyChars = key.toCharArray()
            35 / 0
        } else {
            keyChars = key.toCharArray()
        }
        tokenStep = (tokenIndex + 19) % 128
        val headChars = head.toCharArray()
        tokenStep = (tokenIndex + 85) % 128
        // DecryptState carries the loop index and the current value between the reflective helpers
        // and this loop.
        val state = DecryptState()
        val headLength = headChars.size
        val headCopy = CharArray(headLength)
        val keyLength = keyChars.size
        val keyCopy = CharArray(keyLength)
        // Working copies of the head and key are changed on every step, while the char arrays
        // taken from the caller's strings stay as they were.
        System.arraycopy(headChars, 0, headCopy, 0, headLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        // The mask only changes the first head character, by XOR; for example, code 65 with mask 3
        // gives 66.
        headCopy[0] = (headCopy[0].code xor mask.code).toChar()
        // Adding the seed to a Char wraps modulo 65536, so the key must hold at least three
        // characters.
        keyCopy[2] = keyCopy[2] + seed
        val dataLength = dataChars.size
        val result = CharArray(dataLength)
        state.index = 0
        // Produces exactly one output character per data character, in order.
        while (state.index < dataLength) {
            val methodCache = ReflectionCache.methods
            val sourceIndex: Int
            val targetIndex: Int
            try {
                // Null only on first use; later iterations and later decrypt calls reuse the
                // cached Method.
                var sourceGetter = methodCache[353130590]
                if (sourceGetter == null) {
                    val type = ReflectionCache.resolveClass(
                        TextUtils.indexOf("", '0', 0, 0) + 54,
                        Color.argb(0, 0, 0, 0).toChar(),
                        (KeyEvent.getMaxKeyCode() shr 16) + 1053
                    ) as Class<*>
                    val first: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first, first.toShort(), first, name)
                    sourceGetter = type.getMethod(name[0] as String, Any::class.java)
                    methodCache[353130590] = sourceGetter
                }
                // The helper takes the state and returns an index into keyCopy, so its result must
                // fall inside the key length.
                sourceIndex = (sourceGetter as Method).invoke(null, state) as Int
                var targetGetter = methodCache[-691465544]
                if (targetGetter == null) {
                    val size = (ViewConfiguration.getTouchSlop() shr 8) + 52
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val type = ReflectionCache.resolveClass(
                        size,
                        ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 31654).toChar(),
                        2113 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    ) as Class<*>
                    val first: Byte = 1
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first, second.toShort(), second, name)
                    targetGetter = type.getMethod(name[0] as String, Any::class.java)
                    methodCache[-691465544] = targetGetter
                }
                targetIndex = (targetGetter as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException; rethrowing
                // the cause gives callers the original error.
                throw e.cause ?: e
            }
            // The head is read cyclically by index % 4, so it needs at least four characters;
            // index 5, for example, reads headCopy[1].
            val headMix = headCopy[state.index % 4].code * 32718
            val sourceChar = keyCopy[sourceIndex]
            try {
                var updater = methodCache[-661413683]
                if (updater == null) {
                    val type = ReflectionCache.resolveClass(
                        TextUtils.indexOf("", '0', 0) + 41,
                        (Color.argb(0, 0, 0, 0) + 46272).toChar(),
                        1700 - Drawable.resolveOpacity(0, 0)
                    ) as Class<*>
                    val first = (keyBytes!![0] + 1).toByte()
                    val second: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first, second.toShort(), second, name)
                    updater = type.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[-661413683] = updater
                }
                (updater as Method).invoke(null, state, headMix, sourceChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val targetMix = headCopy[targetIndex].code * 32718
            val targetSource = keyCopy[sourceIndex]
            val charValue: Char
            try {
                var combiner = methodCache[902311227]
                if (combiner == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val size = 50 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                    val deadChar = KeyEvent.getDeadChar(0, 0).toChar()
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val type = ReflectionCache.resolveClass(
                        size,
                        deadChar,
                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 2981
                    ) as Class<*>
                    val first = keyBytes!![0]
                    val second: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first, second.toShort(), second, name)
                    combiner = type.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[902311227] = combiner
                }
                charValue = (combiner as Method).invoke(null, targetMix, targetSource.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing back into keyCopy and headCopy means each step sees the key as changed by
            // the earlier steps, so the output depends on processing order.
            keyCopy[targetIndex] = charValue
            val value = state.value
            headCopy[targetIndex] = value
            val index = state.index
            // XORs the step value with the data character and then with each of the three key
            // constants, each first XORed with KEY_MASK; keyInt and keyChar are narrowed to 32 and
            // 16 bits before they combine, and the final toChar keeps only the low 16 bits.
            result[index] = ((value.code xor dataChars[index].code).toLong() xor
                    (keyLong xor KEY_MASK) xor
                    (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = index + 1
        }
        return String(result)
    }

    /**
     * Moves stateB forward from stateA, builds through create, then moves stateA forward from
     * stateB.
     */
    override fun invoke(): ScrollContainer {
        stateB = (stateA + 17) % 128
        val h = create()
        val step = stateB + 5
        stateA = step % 128
        if (step % 2 != 0) {
            90 / 0
        }
        return h
    }

    /**
     * Each decrypt call gets a seed and a mask built from framework calls with constant arguments,
     * and each result is interned so that equal strings share one instance.
     */
    fun create(): ScrollContainer {
        val normalizeMetaState = KeyEvent.normalizeMetaState(0)
        val firstMask = (12146 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
        val k = decrypt(normalizeMetaState, "", "\u0000\u0000\u0000\u0000", "", firstMask).intern()
        val secondSeed = -404096027 - View.resolveSizeAndState(0, 0, 0)
        val secondMask = (29293 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
        val h = decrypt(secondSeed, "", "\u0000\u0000\u0000\u0000", "", secondMask).intern()
        // The last argument is the current time truncated to Int, so it changes from call to call.
        val encPc = WidthHelper.newSet(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val latestA = Dependencies(Defaults.drag, 1)
        val mode = Mode.DEFAULT
        val thirdSeed = TextUtils.indexOf("", '0') + 362089840
        val thirdMask = (34374 - TextUtils.lastIndexOf("", '0')).toChar()
        val label = decrypt(thirdSeed, "", "\u0000\u0000\u0000\u0000", "", thirdMask).intern()
        // Arguments follow the constructor order: first and second decrypted strings, set,
        // dependencies, mode, third decrypted string.
        val container = ScrollContainer(k, h, encPc, latestA, mode, label)
        val step = stateB + 57
        stateA = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Supplies the three values that decrypt XORs with KEY_MASK for every output character.
     */
    private fun setKeyConstants() {
        keyChar = '\ubefe'
        keyLong = -7857406271031558402L
        keyInt = 1099013879
    }

    // Builds a reflective member name from the key bytes.
    private fun decodeBytes(first: Byte, offset: Short, lengthFactor: Byte, out: Array<Any?>) {
        // The name is built one byte at a time; offset picks the starting position, giving 3 for
        // offset 0 and -1 for offset 1.
        var position = 3 - offset * 4
        val bytes = keyBytes
        var current = 119 - first
        // lengthFactor 0 gives a one-byte buffer, so the loop writes once and returns without
        // reading keyBytes.
        val size = lengthFactor * 4 + 1
        val buffer = ByteArray(size)
        val last = size - 1
        // Without key bytes, the single start value comes from the position and length alone.
        if (bytes == null) {
            current = position + last
        }
        var i = 0
        while (true) {
            // toByte keeps the low 8 bits of the running total, so it may overflow freely.
            buffer[i] = current.toByte()
            position++
            if (i == last) {
                // Each byte becomes one character with a zero high byte.
                out[0] = String(CharArray(size) { (buffer[it].toInt() and 0xFF).toChar() })
                return
            }
            i++
            current += bytes!![position]
        }
    }

    /**
     * Runs first in init; magic is assigned here but read nowhere else in this object.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        magic = 164
    }
}
