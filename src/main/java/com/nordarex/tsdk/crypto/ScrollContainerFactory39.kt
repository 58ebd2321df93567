/*
 * Builds a ScrollContainer from three strings decoded at run time plus a feature set, dependencies
 * and a default style. decryptString produces each string by walking the cipher chars with a
 * CipherState and four helper methods, which it finds by reflection and names through decodeBytes.
 * It stores those methods in ReflectionCache.methodCache, so lookups happen once. The init block
 * must set keyBytes, keyOffset and the tint fields first, because method names and every output
 * char depend on them. Two counter pairs, shared by all calls, are advanced on each pass and
 * decide whether a branch throws NullPointerException.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements the function type () -> ScrollContainer, so callers can hold it as a plain supplier;
 * invoke forwards to createContainer.
 */
internal object ScrollContainerFactory39 : () -> ScrollContainer {

    // Bit pattern 0x92f4e2a0773cbefe, used to unmask the stored keys.
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * decodeBytes reads these from offset 4 - stride * 4 onward, subtracting one per output byte
     * after the first.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Source of the decodeBytes bases for the second to fourth helpers: keyOffset and 1, keyOffset
     * - 2 and keyOffset - 3, which are 1, 53 and 52 after initKeyBytes.
     */
    private var keyOffset: Int = 0

    /**
     * The tint values are kept masked and XORed with KEY_MASK only when an output char is formed.
     */
    private var tintBlendMask: Long = 0L
    private var tintChar: Char = '\u0000'
    private var tintSeed: Int = 0

    // Counters driving the opaque control-flow checks.
    private var decoderCounter = 0
    /**
     * Each pair is updated by adding a constant to its partner and reducing modulo 128, so values
     * stay in 0..127.
     */
    private var decoderMirror = 1
    private var flowCounter = 0
    private var flowMirror = 1

    /**
     * initKeyBytes and initKeys run before the parity check, so decoding state exists by the time
     * invoke can run.
     */
    init {
        initKeyBytes()
        initKeys()
        // With flowMirror at 1 this gives 126, an even step, so flowCounter becomes 126 and
        // nothing is thrown.
        val step = flowMirror + 125
        flowCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Writes the decoded string to out[0] rather than returning it.
     */
    private fun decryptString(
        key: Int, seedText: String?, keyText: String?, cipherText: String?, mask: Char,
        out: Array<Any?>
    ) {
        val cipher: CharArray?
        if (cipherText != null) {
            val step = decoderCounter + 95
            decoderMirror = step % 128
            cipher = cipherText.toCharArray()
        } else {
            cipher = null
        }
        val keyChars = keyText?.toCharArray()
        val seedChars: CharArray?
        if (seedText != null) {
            val step = decoderMirror + 107
            decoderCounter = step % 128
            if (step % 2 != 0) {
                seedText.toCharArray()
                throw NullPointerException()
            }
            seedChars = seedText.toCharArray()
        } else {
            seedChars = null
        }
        val state = CipherState()
        // seedText, keyText and cipherText must be non-null here, or the !! throws. The loop reads
        // seedCopy[index % 4] and keyCopy[2], so the seed needs four chars and the key three.
        val seedLength = seedChars!!.size
        val seedCopy = CharArray(seedLength)
        val keyLength = keyChars!!.size
        val keyCopy = CharArray(keyLength)

        // Working copies are changed in the loop at secondIndex, which carries each step into the
        // next.
        System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)

        // mask alters only the first seed char and key alters only the third key char (Char plus
        // Int stays a Char).
        seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
        keyCopy[2] = keyCopy[2] + key

        val cipherLength = cipher!!.size
        val output = CharArray(cipherLength)
        state.index = 0
        val step = decoderMirror + 101
        decoderCounter = step % 128

        while (state.index < cipherLength) {
            try {
                val cache = ReflectionCache.methodCache
                // Each helper is looked up on its first use only; later iterations and calls reuse
                // the cached Method.
                var firstMethod = cache[353130590]
                if (firstMethod == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val owner = ReflectionCache.loadClass(
                        54 - uptime.compareTo(0L),
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        1053 - TextUtils.getOffsetAfter("", 0)
                    ) as Class<*>
                    val base: Byte = 0
                    val stride: Byte = base
                    val nameOut = arrayOfNulls<Any>(1)
                    // A length of 0 gives decodeBytes a size of 1, so the method name is one char
                    // and no key byte is read.
                    decodeBytes(base, stride, stride.toInt(), nameOut)
                    firstMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                    cache[353130590] = firstMethod
                }
                // firstIndex picks the key char, so it must lie within keyCopy.
                val firstIndex = (firstMethod as Method).invoke(null, state) as Int

                var secondMethod = cache[-691465544]
                if (secondMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        51 - TextUtils.indexOf("", '0', 0),
                        ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 31654).toChar(),
                        2112 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    val base = (keyOffset and 1).toByte()
                    val stride = (base - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(base, stride, stride.toInt(), nameOut)
                    secondMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                    cache[-691465544] = secondMethod
                }
                // secondIndex is used to index both copies, so it must lie within the shorter one.
                val secondIndex = (secondMethod as Method).invoke(null, state) as Int

                // The seed char is chosen by position modulo 4, so for example index 6 uses
                // seedCopy[2].
                val product = seedCopy[state.index % 4].code * 32718
                val keyChar = keyCopy[firstIndex]
                var thirdMethod = cache[-661413683]
                if (thirdMethod == null) {
                    val first = Drawable.resolveOpacity(0, 0) + 40
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ReflectionCache.loadClass(
                        first,
                        (46273 - zoomTimeout.compareTo(0L)).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 1701
                    ) as Class<*>
                    val base = (keyOffset - 2).toByte()
                    val stride: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(base, stride, stride.toInt(), nameOut)
                    thirdMethod = owner.getMethod(
                        nameOut[0] as String,
                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache[-661413683] = thirdMethod
                }
                (thirdMethod as Method).invoke(null, state, product, keyChar.code)

                val secondProduct = seedCopy[secondIndex].code * 32718
                val secondKeyChar = keyCopy[firstIndex]
                var fourthMethod = cache[902311227]
                if (fourthMethod == null) {
                    val first = -16777167 - Color.rgb(0, 0, 0)
                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.loadClass(
                        first,
                        (1 - actionTimeout.compareTo(0L)).toChar(),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 2982
                    ) as Class<*>
                    val base = (keyOffset - 3).toByte()
                    val stride: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(base, stride, stride.toInt(), nameOut)
                    fourthMethod = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache[902311227] = fourthMethod
                }
                // The returned char replaces the key char at secondIndex, and state.current
                // replaces the seed char there.
                val mixedChar = (fourthMethod as Method).invoke(null, secondProduct, secondKeyChar.code) as Char

                keyCopy[secondIndex] = mixedChar
                val current = state.current
                seedCopy[secondIndex] = current
                val position = state.index
                // The output char is the cipher char XORed with state.current and the three
                // unmasked tint values, then cut to its low 16 bits by toChar.
                val mixed = (current.code xor cipher[position].code).toLong() xor (tintBlendMask xor KEY_MASK)
                output[position] = ((tintSeed.toLong() xor KEY_MASK).toInt().toLong() xor mixed
                        xor (tintChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            } catch (e: Throwable) {
                // Reflective failures surface with their original cause.
                throw e.cause ?: e
            }
        }

        // Built only after every position is filled; an exception leaves out[0] unset.
        out[0] = String(output)
    }

    /**
     * flowCounter stays even across calls: createContainer sees an even flowCounter, so
     * flowCounter + 5 is odd and it returns. That odd flowMirror plus 77 is even, so this branch
     * returns too.
     */
    override fun invoke(): ScrollContainer {
        val step = flowCounter + 91
        flowMirror = step % 128
        val container = createContainer()
        val next = flowMirror + 77
        flowCounter = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        // A thread id below 2^22 shifts to 0.
        val firstKey = Process.myTid() shr 22
        val firstMask = (Color.rgb(0, 0, 0) + 16787395).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstKey, "", "\u0000\u0000\u0000\u0000", "", firstMask, firstOut)
        // Interned so equal decoded strings share one instance.
        val first = (firstOut[0] as String).intern()

        val secondKey = Color.alpha(0)
        val secondMask = (33970 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondKey, "", "\u0000\u0000\u0000\u0000", "", secondMask, secondOut)
        val second = (secondOut[0] as String).intern()

        // The element type is the one the container's constructor expects.
        @Suppress("UNCHECKED_CAST")
        val features = FeatureRegistry.featureSet(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        // 6 is passed through as given to the dependencies constructor.
        val dependencies = ContainerDependencies(DependencySource.defaultSource, 6)
        val style = ContainerStyle.defaultStyle

        val minVolume = AudioTrack.getMinVolume()
        // thirdKey is the sign of the minimum volume: 1, 0 or -1.
        val thirdKey = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
        val thirdMask = (8178 - Color.blue(0)).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdKey, "", "\u0000\u0000\u0000\u0000", "", thirdMask, thirdOut)
        val third = (thirdOut[0] as String).intern()

        // first, second and third are passed in the order the constructor takes them, with third
        // last.
        val container = ScrollContainer(first, second, features, dependencies, style, third)
        val step = flowCounter + 5
        flowMirror = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    internal fun initKeys() {
        tintChar = '\ua642'
        tintBlendMask = -7857406271031558402L
        tintSeed = 2000469758
    }

    /**
     * Produces length * 2 + 1 chars and writes them to out[0]. The first byte is 119 - base, and
     * each later byte is the previous one minus the next key byte.
     */
    private fun decodeBytes(base: Byte, stride: Byte, length: Int, out: Array<Any?>) {
        val keys = keyBytes
        val size = length * 2 + 1
        // A stride of 0 starts reading at offset 4, and a stride of 1 starts at 0.
        var offset = 4 - stride * 4
        var value = 119 - base
        val bytes = ByteArray(size)
        if (keys == null) {
            // Without keys the start value becomes size - (119 - base) and reading starts one byte
            // later.
            value = -value + size
            offset++
        }
        var index = 0
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            // Stops after writing the last byte, so a size of 1 never touches keys.
            if (next == size) {
                // Each byte becomes the char with the same low eight bits.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            value = -keys!![offset] + value
            offset++
            index = next
        }
    }

    /**
     * Must run before any decodeBytes call, since both its key array and its bases come from here.
     */
    internal fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 55
    }
}
