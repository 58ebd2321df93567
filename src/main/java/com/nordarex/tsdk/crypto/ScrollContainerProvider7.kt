/*
 * Produces a ComponentDescriptor whose three text fields are decoded at run time from encoded
 * text. invoke delegates to createContainer, which calls decodeString three times with a key byte
 * and an output length, interns each result, and combines them with a string set from SetProvider,
 * a Requirement and an OperationMode. decodeString first maps a character table through a method
 * located by reflection, then reverses a two-character table substitution and applies a final XOR;
 * readName builds the names of those reflected methods from the cipher bytes. The companion holds
 * the table, the cipher bytes and two pairs of modulo-128 counters that all calls share, and its
 * init block fills these before INSTANCE is created.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument function object, so callers can use INSTANCE wherever a () -> ComponentDescriptor
 * is expected.
 */
internal class ScrollContainerProvider7 : Lambda<ComponentDescriptor>(0), Function0<ComponentDescriptor> {

    /**
     * Updates flowState before the build and flowCounter after it, always keeping both in 0..127.
     */
    override fun invoke(): ComponentDescriptor {
        flowState = (flowCounter + 109) % 128
        val scrollContainer = createContainer()
        val next = flowState + 35
        flowCounter = next % 128
        // The descriptor is returned only when flowState + 35 is even; an odd sum raises a
        // NullPointerException instead of returning.
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return scrollContainer
    }

    /**
     * Each decodeString call writes its result into slot 0 of a fresh one-element array, which is
     * read back and cast to String right after the call.
     */
    fun createContainer(): ComponentDescriptor {
        // The key byte and the output length passed to decodeString are each a fixed constant
        // adjusted by a value queried from the platform, so both are computed when the method
        // runs.
        val b: Byte = (117 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toByte()
        val objArr4 = arrayOfNulls<Any?>(1)
        decodeString(b, "", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 4, objArr4)
        // Interning makes equal decoded strings share one instance with the string pool.
        val intern = (objArr4[0] as String).intern()
        val b2: Byte = (TextUtils.lastIndexOf("", '0', 0) + 36).toByte()
        val objArr5 = arrayOfNulls<Any?>(1)
        decodeString(b2, "", 27 - Color.red(0), objArr5)
        val intern2 = (objArr5[0] as String).intern()
        // The int arguments are two constants and the current time truncated to 32 bits; the
        // result is cast to Set<String> without a check of its element type.
        val s = SetProvider.provide(arrayOf<Any?>(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<String>
        val v = Requirement(RequirementKind.BASIC, 3)
        val d = OperationMode.STANDARD
        val b4: Byte = (15 - Drawable.resolveOpacity(0, 0)).toByte()
        val minVolume = AudioTrack.getMinVolume()
        val objArr7 = arrayOfNulls<Any?>(1)
        decodeString(b4, "", 36 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), objArr7)
        val intern3 = (objArr7[0] as String).intern()
        // The constructor arguments follow the decode order: first, second and third decoded
        // strings around the set, requirement and mode.
        val scrollContainer = ComponentDescriptor(intern, intern2, s, v, d, intern3)
        // Updates the second counter only after the descriptor is built, so a failed decode leaves
        // it unchanged.
        flowCounter = (flowState + 63) % 128
        return scrollContainer
    }

    companion object {
        /**
         * Byte source that readName walks to build reflected method names.
         */
        private var cipherBytes: ByteArray? = null
        private var byteSeed = 0
        /**
         * Passed through the reflected char mapping to give the table row width used in every
         * index computation in decodeString.
         */
        private var sentinelChar = '\u0000'
        /**
         * Substitution table before mapping; decodeString maps a copy of it on each call and
         * leaves this array unchanged.
         */
        private var sourceChars: CharArray? = null
        /**
         * decodeState and decodeCounter are updated modulo 128 during decoding and are separate
         * from the flow counters used by invoke and createContainer.
         */
        private var decodeState = 0
        private var decodeCounter = 0
        private var flowCounter = 0
        private var flowState = 0

        @JvmField
        val INSTANCE: ScrollContainerProvider7

        /**
         * Order matters: the cipher bytes and the character table must be set before INSTANCE
         * exists, because decodeString reads both.
         */
        init {
            initCipher()
            decodeState = 0
            decodeCounter = 1
            flowCounter = 0
            flowState = 1
            initChars()
            INSTANCE = ScrollContainerProvider7()
            // Runs after construction, so flowState starts from flowCounter's reset value of 0,
            // giving 41.
            flowState = (flowCounter + 41) % 128
        }

        // Decodes a string with a digraph table cipher whose table and width are resolved reflectively.
        private fun decodeString(b: Byte, str: String?, i: Int, objArr: Array<Any?>) {
            // Encoded input; the code indexes it for all i output characters, so it must hold at
            // least i characters.
            val t = str?.toCharArray()
            // Shared scratch state for the pair loop: the current index, both characters, and
            // their rows and columns in the table.
            val iArr = CipherState()
            var cArr = sourceChars
            // Step 1 builds the working table by passing each char code through a reflected static
            // method that takes an int and returns a Char; when sourceChars is null, the unmapped
            // null reference is kept.
            if (cArr != null) {
                val size = cArr.size
                val cArr2 = CharArray(size)
                var i2 = 0
                while (i2 < size) {
                    val step = decodeCounter + 123
                    decodeState = step % 128
                    if (step % 2 == 0) {
                        val value = try {
                            val args = arrayOf<Any?>(cArr[i2].code)
                            val methodCache = ReflectionCache.methodCache
                            // Reflected methods are cached in ReflectionCache.methodCache under
                            // fixed keys, so the class is resolved and the name is read only on
                            // the first use of each key.
                            var method = methodCache[-2089971396]
                            if (method == null) {
                                val cls = ReflectionCache.resolveClass(
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 38,
                                    ((ViewConfiguration.getTapTimeout() shr 16) + 58892).toChar(),
                                    ExpandableListView.getPackedPositionType(0L) + 2037
                                ) as Class<*>
                                val nameStart: Byte = -1
                                val nameOffset = (nameStart + 1).toByte()
                                val name = arrayOfNulls<Any?>(1)
                                readName(nameStart.toShort(), nameOffset.toInt(), nameOffset.toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methodCache[-2089971396] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps exceptions thrown by the target in an
                            // InvocationTargetException, so the cause is rethrown to surface the
                            // original error; other failures are rethrown as they are.
                            throw e.cause ?: e
                        }
                        // Even step: the mapped char is stored and the index advances by one.
                        cArr2[i2] = value
                        i2++
                        continue
                    }
                    val value = try {
                        val args = arrayOf<Any?>(cArr[i2].code)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-2089971396]
                        if (method == null) {
                            val classKey = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 38
                            val classChar = ((ViewConfiguration.getTouchSlop() shr 8) + 58892).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.resolveClass(
                                classKey,
                                classChar,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2037
                            ) as Class<*>
                            val nameStart: Byte = -1
                            val nameOffset = (nameStart + 1).toByte()
                            val name = arrayOfNulls<Any?>(1)
                            readName(nameStart.toShort(), nameOffset.toInt(), nameOffset.toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-2089971396] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cArr2[i2] = value
                    i2 = i2 shl 1
                }
                cArr = cArr2
            }
            // Step 2: the sentinel goes through the same mapping, and its code becomes the table
            // width; for example, a width of 5 puts row 2, column 3 at index 2 * 5 + 3 = 13.
            val intValue = try {
                val args = arrayOf<Any?>(sentinelChar.code)
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[-2089971396]
                if (method == null) {
                    val cls = ReflectionCache.resolveClass(
                        (Process.myTid() shr 22) + 38,
                        (58891 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        TextUtils.getOffsetBefore("", 0) + 2037
                    ) as Class<*>
                    val nameStart: Byte = -1
                    val nameOffset = (nameStart + 1).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    readName(nameStart.toShort(), nameOffset.toInt(), nameOffset.toShort(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methodCache[-2089971396] = method
                }
                ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // With an odd length, the last character has no partner and is only shifted by the
            // key: for i = 27, limit becomes 26 and t2[26] = t[26] - b.
            val t2 = CharArray(i)
            val limit: Int
            if (i % 2 != 0) {
                limit = i - 1
                t2[limit] = (t!![limit].code - b).toChar()
            } else {
                limit = i
            }
            // Step 3 walks the input two characters at a time up to limit; iArr.index carries the
            // position between iterations and is advanced by 2 at the bottom of the loop.
            if (limit > 1) {
                decodeState = (decodeCounter + 97) % 128
                iArr.index = 0
                while (true) {
                    var index = iArr.index
                    if (index >= limit) {
                        break
                    }
                    val first = t!![index]
                    iArr.firstChar = first
                    val second = t[index + 1]
                    iArr.secondChar = second
                    // A pair of equal characters is not looked up in the table; both are just
                    // shifted down by the key byte.
                    if (first == second) {
                        decodeCounter = (decodeState + 3) % 128
                        t2[index] = (first.code - b).toChar()
                        index++
                        t2[index] = (second.code - b).toChar()
                    } else {
                        val methodCache = ReflectionCache.methodCache
                        // The reflected call receives iArr and the width, and iArr's row and
                        // column fields are read right after it, so the pair's coordinates come
                        // from that shared state object.
                        val lookupColumn = try {
                            val args = arrayOf<Any?>(
                                iArr, iArr, intValue, iArr, iArr, intValue,
                                iArr, iArr, intValue, iArr, iArr, intValue, iArr
                            )
                            var method = methodCache[-2029485309]
                            if (method == null) {
                                val cls = ReflectionCache.resolveClass(
                                    48 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                    2728 - TextUtils.indexOf("", "", 0)
                                ) as Class<*>
                                val nameStart: Byte = -1
                                val nameOffset = (nameStart + 1).toByte()
                                val name = arrayOfNulls<Any?>(1)
                                readName(nameStart.toShort(), nameOffset.toInt(), (nameOffset + 1).toByte().toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                methodCache[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = iArr.secondColumn
                        // When the returned column equals the second character's column, a further
                        // reflected call gives the first output's table index, and the second
                        // output is read at secondRow * width + secondColumn.
                        if (lookupColumn == secondColumn) {
                            val lookupIndex = try {
                                val args = arrayOf<Any?>(
                                    iArr, iArr, intValue, intValue, iArr, iArr,
                                    intValue, intValue, iArr, intValue, iArr
                                )
                                var method = methodCache[1124461150]
                                if (method == null) {
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val cls = ReflectionCache.resolveClass(
                                        54 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                        View.getDefaultSize(0, 0).toChar(),
                                        1053 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                    ) as Class<*>
                                    val nameStart: Byte = -1
                                    val nameOffset = (nameStart + 1).toByte()
                                    val name = arrayOfNulls<Any?>(1)
                                    readName(nameStart.toShort(), nameOffset.toInt(), (nameOffset + 2).toByte().toShort(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = cls.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    methodCache[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = iArr.secondRow * intValue + iArr.secondColumn
                            val position = iArr.index
                            // cArr is the mapped table from step 1; a null table or an index
                            // outside it throws here.
                            t2[position] = cArr!![lookupIndex]
                            t2[position + 1] = cArr[secondIndex]
                        } else {
                            val firstRow = iArr.firstRow
                            val secondRow = iArr.secondRow
                            // Same row: both columns move one step left with wraparound; with
                            // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes
                            // 2.
                            if (firstRow == secondRow) {
                                decodeCounter = (decodeState + 49) % 128
                                iArr.firstColumn = (iArr.firstColumn + intValue - 1) % intValue
                                val firstColumn = iArr.firstColumn
                                iArr.secondColumn = (secondColumn + intValue - 1) % intValue
                                val newSecondColumn = iArr.secondColumn
                                val position = iArr.index
                                t2[position] = cArr!![firstRow * intValue + firstColumn]
                                t2[position + 1] = cArr[secondRow * intValue + newSecondColumn]
                            } else {
                                // Different rows and columns: the columns are swapped, so the
                                // first output is taken at (firstRow, secondColumn) and the second
                                // at (secondRow, firstColumn).
                                val secondIndex = secondRow * intValue + iArr.firstColumn
                                val position = iArr.index
                                t2[position] = cArr!![firstRow * intValue + secondColumn]
                                t2[position + 1] = cArr[secondIndex]
                            }
                        }
                    }
                    iArr.index += 2
                }
            }
            // Step 4 XORs every output character, including odd tail and equal-pair characters,
            // with the fixed mask 0x359a.
            for (i3 in 0 until i) {
                t2[i3] = (t2[i3].code xor 0x359a).toChar()
            }
            objArr[0] = String(t2)
        }

        // Builds a method name from the cipher bytes as a running difference sequence.
        private fun readName(start: Short, count: Int, offset: Short, objArr: Array<Any?>) {
            // Every call in this file passes count 0, so size is 1 and the loop writes just the
            // first byte, 116 - 2 * offset (116, 114 or 112 for offsets 0, 1 and 2), then returns
            // without reading source.
            var value = 116 - offset * 2
            val size = count * 4 + 1
            // Reading starts one past start + 4 because position is incremented before each read.
            var position = start + 4
            val source = cipherBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var written = 0
            // With no cipher bytes, the first value is position - last instead of the offset-based
            // seed.
            if (source == null) {
                value = position - last
            }
            while (true) {
                position++
                bytes[written] = value.toByte()
                if (written == last) {
                    // Each byte is masked to 0..255 and turned into one char, so every byte maps
                    // to exactly one character.
                    objArr[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next cipher byte, taken in order
                // from start + 5.
                val delta = source!![position]
                written++
                value -= delta
            }
        }

        /**
         * Sets the sentinel and the table that decodeString maps on every call; it must run before
         * the first decode.
         */
        fun initChars() {
            sentinelChar = '\u59cc'
            sourceChars = charArrayOf()
        }

        /**
         * Sets the byte source used by readName and the byte seed; it runs first in the init
         * block.
         */
        fun initCipher() {
            cipherBytes = byteArrayOf()
            byteSeed = 232
        }
    }
}
