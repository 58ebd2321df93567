/*
 * Builds a ContainerSpec from three decoded strings, a tag set, a display spec and the default
 * entry type, and returns it through the zero-argument invoke. Each string comes from
 * decodeString, which copies a character grid and remaps each cell through a reflectively found
 * static method. It then substitutes character pairs using that grid and finishes with an XOR
 * pass. Reflected Methods are resolved once and kept in ReflectionCache.methodCache under fixed
 * int keys, and their names are rebuilt by decodeMethodName from encodedBytes. The init block must
 * run initKeys and initCharTable before any decode. The counters stateA to stateD persist across
 * calls and steer which branches invoke and the XOR pass take.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * As a singleton, every field here is shared by all calls, so counter values left by one decode
 * carry into the next.
 */
internal object ContainerFactory45 : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Byte deltas read by decodeMethodName, only when the requested name is longer than one byte.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * initKeys sets this to 206, whose low two bits (206 and 3 = 2) become the first argument of
     * one method-name decode.
     */
    private var keySeed: Int = 0
    /**
     * Grid read row by row with gridWidth columns; decodeString remaps a local copy and never
     * writes the field back.
     */
    private var charTable: CharArray? = null
    /**
     * Passed through the reflected char method, and the resulting code becomes the grid width.
     */
    private var seedChar: Char = '\u0000'
    /**
     * Every update stores a value modulo 128, so each counter stays within 0..127.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var stateC: Int = 0
    private var stateD: Int = 0

    init {
        keySeed = 0
        initKeys()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initCharTable()
        // stateD was just set to 1, so stateC becomes 8.
        val counter = stateD + 7
        stateC = counter % 128
    }

    override fun invoke(): Any? {
        // A container is returned only when stateD+17 is even and, after createContainer,
        // stateC+51 is odd; otherwise NullPointerException is thrown. On the first call stateD is
        // 1, giving 18 (even); createContainer sets stateC to (1+113)%128 = 114, and 114+51 = 165
        // is odd, so stateD becomes 37 and the container is returned.
        val counter = stateD + 17
        stateC = counter % 128
        if ((if (counter % 2 != 0) 0 else 1) == 1) {
            val container = createContainer()
            val next = stateC + 51
            stateD = next % 128
            if ((if (next % 2 == 0) 22 else 43) == 43) {
                return container
            }
            throw NullPointerException()
        }
        // This branch still runs createContainer, so its counter update happens before the
        // exception.
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ContainerSpec {
        // Each key and length adds a constant offset to a platform call made with fixed arguments.
        val firstKey = (TextUtils.getOffsetBefore("", 0) + 113).toByte()
        val firstLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 4
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstKey, "", firstLength, firstOut)
        // decodeString always stores a String in out[0], so this cast holds; interning lets equal
        // texts share one instance.
        val firstText = (firstOut[0] as String).intern()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val secondKey = (65 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toByte()
        val secondLength = 25 - Color.alpha(0)
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondKey, "", secondLength, secondOut)
        val secondText = (secondOut[0] as String).intern()
        // Only the cast to Set is checked here; the element type is not.
        val tags = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val spec = DisplaySpec(SpecType.DEFAULT, 0, 192)
        val entryType = EntryType.DEFAULT
        val thirdKey = (111 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toByte()
        val thirdLength = 34 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdKey, "", thirdLength, thirdOut)
        val thirdText = (thirdOut[0] as String).intern()
        val result = ContainerSpec(firstText, secondText, tags, spec, entryType, thirdText)
        // This runs after the spec is built, and invoke reads the new stateC to choose its return
        // branch.
        val counter = stateD + 113
        stateC = counter % 128
        return result
    }

    /**
     * decodeString reads both fields, so init calls this before any decode; with an empty array
     * the remap loop runs zero times.
     */
    private fun initCharTable() {
        seedChar = '\u59cc'
        charTable = charArrayOf()
    }

    // Decodes an obfuscated string: digraph substitution over a character grid, then an XOR pass.
    private fun decodeString(key: Byte, encoded: String, length: Int, out: Array<Any?>) {
        val startCounter = stateA + 75
        stateB = startCounter % 128
        // chars is indexed up to length-1, so the encoded text must hold at least length
        // characters.
        val chars = encoded.toCharArray()
        val state = CipherState()
        // Only the local reference is replaced by the remapped copy, so each call starts again
        // from the stored grid.
        var table = charTable
        if (table != null) {
            val size = table.size
            val mapped = CharArray(size)
            var position = 0
            while (position < size) {
                val counter = stateA + 115
                stateB = counter % 128
                val source = table[position]
                // Each grid character is passed as its int code to the reflected static method,
                // and the returned Char takes its place.
                val mappedChar = try {
                    val methodCache = ReflectionCache.methodCache
                    // Resolved once and cached under this key, so later calls skip class loading
                    // and name decoding.
                    var method = methodCache[-2089971396]
                    if (method == null) {
                        val classId = 37 - TextUtils.indexOf("", '0')
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (58892 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 2037
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        // All three arguments are 0, so decodeMethodName builds a one-byte name
                        // and never reads encodedBytes.
                        decodeMethodName(first.toShort(), second, second.toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[-2089971396] = method
                    }
                    (method as Method).invoke(null, source.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the callee's exception in an InvocationTargetException;
                    // rethrowing the cause surfaces the callee's own exception, falling back to e
                    // when there is no cause.
                    throw e.cause ?: e
                }
                mapped[position] = mappedChar
                position++
            }
            table = mapped
        }
        val seed = seedChar
        // This uses the same cache key as the remap loop, so if that loop ran, its Method is
        // reused and the loadClass arguments below apply only when the table was null.
        val gridWidth = try {
            val methodCache = ReflectionCache.methodCache
            var method = methodCache[-2089971396]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    (ViewConfiguration.getScrollBarSize() shr 8) + 38,
                    (TextUtils.lastIndexOf("", '0') + 58893).toChar(),
                    (ViewConfiguration.getTouchSlop() shr 8) + 2037
                ) as Class<*>
                val first: Byte = 0
                val second: Byte = first
                val name = arrayOfNulls<Any>(1)
                decodeMethodName(first.toShort(), second, second.toShort(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methodCache[-2089971396] = method
            }
            ((method as Method).invoke(null, seed.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val decoded = CharArray(length)
        val limit: Int
        // An odd length leaves one unpaired character, which is decoded alone by subtracting key.
        // For example, length 25 gives limit 24, pairs start at 0 through 22, and index 24 is
        // handled here.
        if ((if (length % 2 != 0) 27 else 93) != 93) {
            limit = length - 1
            decoded[limit] = (chars[limit].code - key).toChar()
        } else {
            limit = length
        }
        if (limit > 1) {
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= limit) {
                    break
                }
                val first = chars[index]
                state.firstChar = first
                val second = chars[index + 1]
                state.secondChar = second
                // An identical pair is not looked up in the grid; both characters are just shifted
                // down by key.
                if (first == second) {
                    val counter = stateB + 105
                    stateA = counter % 128
                    decoded[index] = (first.code - key).toChar()
                    decoded[index + 1] = (second.code - key).toChar()
                } else {
                    val methodCache = ReflectionCache.methodCache
                    // The reflected call receives the shared state and returns the first
                    // character's column; the row and column fields read afterwards are taken from
                    // state once it returns.
                    val firstColumn = try {
                        val arguments = arrayOf<Any?>(
                            state, state, gridWidth, state, state, gridWidth, state,
                            state, gridWidth, state, state, gridWidth, state
                        )
                        var method = methodCache[-2029485309]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.loadClass(
                                49 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                2727 - KeyEvent.getModifierMetaStateMask().toByte()
                            ) as Class<*>
                            // nameFirst 1 and nameSecond 0 make the third argument 0, so the name
                            // is one byte.
                            val nameFirst: Byte = 1
                            val nameSecond = (nameFirst - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameFirst.toShort(), nameSecond, nameSecond.toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java
                            )
                            method = owner.getMethod(name[0] as String, *parameterTypes)
                            methodCache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // In the same-column case, the first index comes from a further reflected
                    // call, while the second is computed directly as row*gridWidth+column.
                    if (firstColumn == secondColumn) {
                        val firstIndex = try {
                            val arguments = arrayOf<Any?>(
                                state, state, gridWidth, gridWidth, state, state,
                                gridWidth, gridWidth, state, gridWidth, state
                            )
                            var method = methodCache[1124461150]
                            if (method == null) {
                                val gravityOffset = Gravity.getAbsoluteGravity(0, 0) + 53
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val owner = ReflectionCache.loadClass(
                                    gravityOffset,
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                                    1053 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                ) as Class<*>
                                // With keySeed 206 this gives nameFirst 2 and nameSecond 0, so the
                                // name is again one byte.
                                val nameFirst = (keySeed and 3).toByte()
                                val nameSecond = (nameFirst - 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(nameFirst.toShort(), nameSecond, nameSecond.toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = owner.getMethod(name[0] as String, *parameterTypes)
                                methodCache[1124461150] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * gridWidth + state.secondColumn
                        val position = state.index
                        decoded[position] = table!![firstIndex]
                        decoded[position + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow == secondRow) {
                            // In the same-row case each column moves one to the left and wraps:
                            // with gridWidth 5, column 0 becomes (0+5-1)%5 = 4 and column 3
                            // becomes 2.
                            val shiftedFirst = (state.firstColumn + gridWidth - 1) % gridWidth
                            state.firstColumn = shiftedFirst
                            val shiftedSecond = (secondColumn + gridWidth - 1) % gridWidth
                            state.secondColumn = shiftedSecond
                            val position = state.index
                            decoded[position] = table!![firstRow * gridWidth + shiftedFirst]
                            decoded[position + 1] = table[secondRow * gridWidth + shiftedSecond]
                        } else {
                            // Otherwise the two characters swap columns and keep their rows. With
                            // width 5, rows 1 and 3 and columns 2 and 4, the outputs come from
                            // indices 1*5+4 = 9 and 3*5+2 = 17.
                            val secondIndex = secondRow * gridWidth + state.firstColumn
                            val position = state.index
                            decoded[position] = table!![firstRow * gridWidth + secondColumn]
                            decoded[position + 1] = table[secondIndex]
                            val counter = stateA + 83
                            stateB = counter % 128
                        }
                    }
                }
                // limit is even, so stepping by two lands exactly on limit and ends the loop.
                state.index += 2
            }
        }
        var position = 0
        while (position < length) {
            // stateA does not change inside this loop, so every iteration takes the same branch.
            // With stateA 0 the counter is 103, which is odd, so each character, including an
            // unpaired last one, is XORed with 0x359a. The even branch XORs one character and then
            // jumps 107 positions.
            val counter = stateA + 103
            stateB = counter % 128
            if (counter % 2 == 0) {
                decoded[position] = (decoded[position].code xor 0x49f8).toChar()
                position += 107
                continue
            }
            decoded[position] = (decoded[position].code xor 0x359a).toChar()
            position++
        }
        // out is a one-slot array used as an output parameter.
        out[0] = String(decoded)
    }

    // Rebuilds a reflective method name from the encoded byte deltas.
    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decodeMethodName(first: Short, second: Byte, third: Short, out: Array<Any?>) {
        // The start value is 116-2*first, the read offset starts at 3-4*second, and the output
        // length is 4*third+1, so a third of 0 yields a single byte.
        var position = 3 - second * 4
        var value = 116 - first * 2
        val size = third * 4 + 1
        val source = encodedBytes
        val result = ByteArray(size)
        val last = size - 1
        // Without a byte table, the start value becomes position+last.
        if (source == null) {
            value = position + last
        }
        var index = 0
        while (true) {
            // Each byte is the start value plus all deltas read so far; toByte keeps only the low
            // eight bits.
            result[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // The deprecated String(bytes, hibyte) constructor with hibyte 0 maps each byte,
                // read as unsigned, to a char in 0..255.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            position++
            value += source!![position]
            index = next
        }
    }

    /**
     * init calls this before any decode, so multi-byte names find their deltas in place.
     */
    private fun initKeys() {
        encodedBytes = byteArrayOf()
        keySeed = 206
    }
}
