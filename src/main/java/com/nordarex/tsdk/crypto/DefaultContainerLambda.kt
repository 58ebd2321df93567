/*
 * Builds an SdkContainer each time the object is called as a no-argument function, from two
 * strings decoded at runtime, a set from SetFactory and fixed defaults. invoke updates two
 * counters and delegates to createContainer, which calls decryptString once for the path and once
 * for the key. decryptString maps the key table through methods found by reflection and cached in
 * ReflectionCache.methodCache, decodes the input two characters at a time, and XORs every output
 * char with 0x359a. decryptKey builds the method names used for those lookups. The counters
 * decodeStep, createState and invokeState are shared mutable fields kept in 0..127 by % 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object DefaultContainerLambda : Function0<Any> {

    private val keyChar: Char
    private val keyOffset: Int
    /**
     * Source of the running deltas in decryptKey; it is read only when the requested name is
     * longer than one byte.
     */
    private val cipherBytes: ByteArray?
    private val keyChars: CharArray?
    private var decodeStep: Int
    /**
     * A val fixed at 1 by init, so every parity test built on it always takes the same branch.
     */
    private val decodeSeed: Int
    private var createState: Int
    /**
     * Starts odd (93 after init), and the updates in invoke and createContainer keep it odd.
     */
    private var invokeState: Int

    /**
     * Produces a name of count * 2 + 1 bytes. The first byte is 116 - offset * 2, and each later
     * byte subtracts the next cipherBytes entry, starting at index 4 - length * 4. Example: with
     * count 1 (size 3) and length 0, the second and third bytes subtract bytes[4] and then
     * bytes[5].
     */
    private fun decryptKey(offset: Short, length: Int, count: Byte, output: Array<Any?>) {
        val size = count * 2 + 1
        val bytes = cipherBytes
        var index = 3 - length * 4
        var value = 116 - offset * 2
        val result = ByteArray(size)
        // With no cipher bytes, the starting value becomes index - size instead.
        if (bytes == null) {
            value = index + -size
        }
        var pos = 0
        while (true) {
            index++
            val next = pos + 1
            // toByte keeps only the low 8 bits, so the running value may drift outside a byte
            // without harm.
            result[pos] = value.toByte()
            if (next == size) {
                // Every byte becomes one char with a zero high byte
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value += -bytes!![index]
            pos = next
        }
    }

    /**
     * data is the per-char adjustment, input supplies the encoded chars, key is the output length,
     * and the result goes to output[0].
     */
    private fun decryptString(data: Byte, input: String?, key: Int, output: Array<Any?>) {
        val chars: CharArray?
        if (input != null) {
            // decodeSeed is 1, so step is always 18 and only the first branch runs.
            val step = decodeSeed + 17
            decodeStep = step % 128
            if (step % 2 == 0) {
                chars = input.toCharArray()
            } else {
                chars = input.toCharArray()
                98 / 0
            }
        } else {
            chars = null
        }
        // Holds the pair positions and columns that the reflected helpers read and write, and that
        // the code below reads back.
        val inc = DecodeState()
        var mapped = keyChars

        // When a key table exists, each entry is replaced by the result of the reflected
        // single-int method. An empty table stays empty.
        if (mapped != null) {
            val length = mapped.size
            val converted = CharArray(length)
            for (idx in 0 until length) {
                val char = mapped[idx]
                converted[idx] = try {
                    val cache = ReflectionCache.methodCache
                    // Cached under a fixed integer key so that the class lookup and getMethod run
                    // only once. The gridWidth lookup below shares this entry.
                    var method = cache[-2089971396]
                    if (method == null) {
                        val decodedClass = ReflectionCache.lookupClass(
                            Drawable.resolveOpacity(0, 0) + 38,
                            (58891 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            2037 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decryptKey(0, 0, 0, nameOut)
                        method = decodedClass.getMethod(nameOut[0] as String, Int::class.java)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, char.code) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause, so an exception raised inside the reflected method
                    // surfaces in place of its reflection wrapper.
                    throw e.cause ?: e
                }
            }
            mapped = converted
        }

        // gridWidth is keyChar passed through the same mapping. It is the row length of the mapped
        // table, which is indexed as row * gridWidth + column.
        val gridWidth: Int = try {
            val cache = ReflectionCache.methodCache
            var method = cache[-2089971396]
            if (method == null) {
                val decodedClass = ReflectionCache.lookupClass(
                    37 - TextUtils.indexOf("", '0', 0, 0),
                    (58892 - View.MeasureSpec.getMode(0)).toChar(),
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 2037
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decryptKey(0, 0, 0, nameOut)
                method = decodedClass.getMethod(nameOut[0] as String, Int::class.java)
                cache[-2089971396] = method
            }
            ((method as Method).invoke(null, keyChar.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val decoded = CharArray(key)
        val size: Int
        // For an odd length, the last char is decoded alone by subtracting data, and the pair loop
        // covers the rest. Example: key 5 gives size 4, decoded[4] = chars[4] - data, and the
        // pairs are (0,1) and (2,3).
        if (key % 2 != 0) {
            size = key - 1
            decoded[size] = (chars!![size].code - data).toChar()
        } else {
            size = key
        }

        if (size > 1) {
            inc.index = 0
            while (true) {
                var pos = inc.index
                if (pos >= size) {
                    break
                }
                val first = chars!![pos]
                inc.curChar = first
                val second = chars[pos + 1]
                inc.nextChar = second
                var marker = 8
                // For an identical pair, step is always 78, so marker becomes 35 and both chars
                // are decoded by subtracting data.
                if (first == second) {
                    val step = decodeSeed + 77
                    decodeStep = step % 128
                    if (step % 2 == 0) {
                        marker = 35
                    }
                    if (marker != 35) {
                        decoded[pos] = (first.code shr data.toInt()).toChar()
                        decoded[pos ushr 0] = (second.code * data).toChar()
                    } else {
                        decoded[pos] = (first.code - data).toChar()
                        pos++
                        decoded[pos] = (second.code - data).toChar()
                    }
                } else {
                    // For a differing pair, a 13-argument reflected method receives the shared
                    // state and gridWidth, and its result is compared with prevValue.
                    val cache = ReflectionCache.methodCache
                    val decodedChar: Int = try {
                        var method = cache[-2029485309]
                        if (method == null) {
                            val decodedClass = ReflectionCache.lookupClass(
                                MotionEvent.axisFromString("") + 49,
                                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 2727
                            ) as Class<*>
                            // Both name arguments come from keyOffset: 125 and 3 is 1, and
                            // nameSecond is 0, so decryptKey builds a single-byte name.
                            val nameFirst = (keyOffset and 3).toByte()
                            val nameSecond = (nameFirst - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptKey(nameFirst.toShort(), nameSecond.toInt(), nameSecond, nameOut)
                            method = decodedClass.getMethod(
                                nameOut[0] as String,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java
                            )
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(
                            null,
                            inc, inc, gridWidth,
                            inc, inc, gridWidth,
                            inc, inc, gridWidth,
                            inc, inc, gridWidth,
                            inc
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val prev = inc.prevValue
                    if (decodedChar == prev) {
                        // When the values match, the first char's table index comes from another
                        // reflected method, and the second char's index is width * gridWidth +
                        // prevValue.
                        val result: Int = try {
                            var method2 = cache[1124461150]
                            if (method2 == null) {
                                val decodedClass = ReflectionCache.lookupClass(
                                    53 - TextUtils.getOffsetAfter("", 0),
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                    1053 - (ViewConfiguration.getScrollBarSize() shr 8)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptKey(2, 0, 0, nameOut)
                                method2 = decodedClass.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Int::class.java, Any::class.java
                                )
                                cache[1124461150] = method2
                            }
                            (method2 as Method).invoke(
                                null,
                                inc, inc, gridWidth, gridWidth,
                                inc, inc, gridWidth, gridWidth,
                                inc, gridWidth, inc
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val fix2 = inc.width * gridWidth + inc.prevValue
                        val index = inc.index
                        decoded[index] = mapped!![result]
                        decoded[index + 1] = mapped[fix2]
                    } else {
                        val rowB = inc.posB
                        val rowA = inc.width
                        // When both rows match, each column moves one place left, wrapping around.
                        // With gridWidth 5, column 0 becomes 4 and column 3 becomes 2.
                        if (rowB == rowA) {
                            inc.posA = (inc.posA + gridWidth - 1) % gridWidth
                            val fixA = inc.posA
                            inc.prevValue = (prev + gridWidth - 1) % gridWidth
                            val fix1 = inc.prevValue
                            val index = inc.index
                            decoded[index] = mapped!![rowB * gridWidth + fixA]
                            decoded[index + 1] = mapped[rowA * gridWidth + fix1]
                        } else {
                            // Otherwise each char takes its own row paired with the other char's
                            // column.
                            val fix2 = rowA * gridWidth + inc.posA
                            val index = inc.index
                            decoded[index] = mapped!![rowB * gridWidth + prev]
                            decoded[index + 1] = mapped[fix2]
                        }
                    }
                }
                // Moves to the next pair, so inc.index is always even at the top of the loop.
                inc.index += 2
                val step = decodeSeed + 41
                decodeStep = step % 128
            }
        }

        var k = 0
        while (k < key) {
            // XOR with 0x359a is its own inverse: applying it twice returns the original char.
            decoded[k] = (decoded[k].code xor 0x359a).toChar()
            ++k
        }

        output[0] = String(decoded)
    }

    /**
     * Updates createState and invokeState around the call. Since invokeState stays odd, the parity
     * test in createContainer always returns the container.
     */
    override fun invoke(): Any {
        val step = invokeState + 51
        createState = step % 128
        val container = createContainer()
        val next = createState + 99
        invokeState = next % 128
        return container
    }

    fun createContainer(): SdkContainer {
        val pathOut = arrayOfNulls<Any>(1)
        // Color.green(0) is 0, so the decoded path is 4 chars long.
        decryptString((TextUtils.getOffsetAfter("", 0) + 26).toByte(), "", Color.green(0) + 4, pathOut)
        // intern makes equal decoded strings share one instance.
        val path = (pathOut[0] as String).intern()
        val keyOut = arrayOfNulls<Any>(1)
        decryptString(
            (View.resolveSize(0, 0) + 8).toByte(),
            "",
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 23,
            keyOut
        )
        val key = (keyOut[0] as String).intern()
        // Built from an empty array, with the current time truncated to Int as its last argument.
        val set = SetFactory.build(emptyArray(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Nothing>
        // Combines the decoded path and key with default dependencies, ContainerMode.DEFAULT and
        // an empty final argument.
        val container = SdkContainer(path, key, set, Dependencies(DefaultConfig.defaultValue, 1), ContainerMode.DEFAULT, "")
        // invokeState is odd, so step is even and the container is returned.
        val step = invokeState + 91
        createState = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Assigns every field before first use. The key tables here are empty arrays.
     */
    init {
        cipherBytes = ByteArray(0)
        keyOffset = 125
        keyChars = CharArray(0)
        keyChar = '\u59cc'
        decodeStep = 0
        decodeSeed = 1
        createState = 0
        invokeState = 1
        // step is 93, which is odd, so the branch below is skipped and invokeState becomes 93.
        val step = createState + 93
        invokeState = step % 128
        if (step % 2 == 0) {
            32 / 0
        }
    }
}
