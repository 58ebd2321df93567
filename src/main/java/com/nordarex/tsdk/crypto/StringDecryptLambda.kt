/*
 * Builds an ElementDefinition on demand. Its key, title and description strings are decoded at
 * runtime by a pair-substitution routine over a character grid. decrypt resolves its helper
 * methods reflectively through ReflectionCache, and decodeName supplies their one-byte names. Each
 * Method is stored under a fixed integer key, so the lookup runs once per key and later calls
 * reuse it. The step counters are shared mutable fields, each kept in 0..127, and invoke and
 * create branch on their parity. The init block must run initNameData before any name is decoded
 * and initTable before decrypt reads the grid.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object StringDecryptLambda : () -> ElementDefinition {

    /**
     * Bytes that decodeName walks to extend a method name past its first byte; initNameData sets
     * it.
     */
    private var nameData: ByteArray? = null
    private var nameSeed = 0
    /**
     * Grid of characters read row-major with the width from encodedWidth; decrypt maps every entry
     * through a reflected method before indexing it.
     */
    private var table: CharArray? = null
    private var encodedWidth = '\u0000'
    /**
     * Counters updated modulo 128, so each stays in 0..127; invoke and create test the parity of
     * their sums to choose a branch.
     */
    private var decryptStepA = 0
    private var decryptStepB = 0
    private var invokeStepA = 0
    private var invokeStepB = 0

    init {
        initNameData()
        decryptStepA = 0
        decryptStepB = 1
        invokeStepA = 0
        invokeStepB = 1
        initTable()
        // With invokeStepA at 0 this gives 45. The first invoke then computes 45 + 107 = 152
        // (even) and create computes 45 + 39 = 84 (even), so both return normally. invokeStepB
        // then becomes (84 + 57) % 128 = 13, and the next call gives 120 and 52, again both even.
        invokeStepB = (invokeStepA + 45) % 128
    }

    /**
     * Decodes [length] characters of [encoded] into out[0]: character pairs are substituted
     * through the character table laid out as a grid, then every character is xor-ed with 0x359A.
     */
    private fun decrypt(offset: Byte, encoded: String?, length: Int, out: Array<Any?>) {
        // A null encoded is accepted here. With it, length 0 still yields an empty string, but any
        // odd length or length of at least 2 dereferences source and throws NullPointerException.
        val source: CharArray? = if (encoded != null) {
            decryptStepA = (decryptStepB + 77) % 128
            encoded.toCharArray()
        } else {
            null
        }
        val state = PairCipherState()
        var table = this.table
        if (table != null) {
            val step = decryptStepA + 13
            decryptStepB = step % 128
            val size = table.size
            val mapped = CharArray(size)
            val start = if (step % 2 == 0) 1 else 0
            for (index in start until size) {
                val code = table[index]
                val mappedChar = try {
                    val arguments = arrayOf<Any?>(code.code)
                    val cache = ReflectionCache.methodCache
                    // This key is shared with the width lookup below, so whichever runs first
                    // resolves and stores the method and the other reuses it.
                    var method = cache[-2089971396]
                    if (method == null) {
                        // Each shr 16 or shr 22 term is 0 for any non-negative value below the
                        // shift's range, leaving the constant part of each argument.
                        val owner = ReflectionCache.resolveClass(
                            38 - (KeyEvent.getMaxKeyCode() shr 16),
                            ((android.os.Process.myTid() shr 22) + 58892).toChar(),
                            TextUtils.indexOf("", "", 0) + 2037
                        ) as Class<*>
                        val nameKey: Byte = 0
                        val nameShift = (nameKey - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With lengthKey 0 decodeName builds a buffer of size 1, so it writes one
                        // byte and returns without reading nameData.
                        decodeName(nameKey.toInt(), nameShift, (nameShift + 1).toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *arguments) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the callee's own exception propagates; an
                    // exception with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                mapped[index] = mappedChar
            }
            table = mapped
        }
        // The grid width comes from passing encodedWidth through the same reflected mapping as the
        // table entries.
        val width = try {
            val arguments = arrayOf<Any?>(encodedWidth.code)
            val cache = ReflectionCache.methodCache
            var method = cache[-2089971396]
            if (method == null) {
                val owner = ReflectionCache.resolveClass(
                    38 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 58892).toChar(),
                    TextUtils.indexOf("", "", 0) + 2037
                ) as Class<*>
                val nameKey: Byte = 0
                val nameShift = (nameKey - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(nameKey.toInt(), nameShift, (nameShift + 1).toShort(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            (method as Method).invoke(null, *arguments) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val decoded = CharArray(length)
        val end: Int
        // An odd length decodes its last character alone by subtracting offset, and pairs cover
        // the rest; length 5 gives end 4, decodes decoded[4] from source[4], and leaves pairs at 0
        // and 2.
        if (length % 2 != 0) {
            end = length - 1
            decoded[end] = (source!![end].code - offset).toChar()
            decryptStepB = (decryptStepA + 121) % 128
        } else {
            end = length
        }
        if (end > 1) {
            var position = 0
            while (true) {
                // Position is stored into state and read back, because the reflected helpers
                // receive state and later code advances from state.index.
                state.index = position
                val current = state.index
                if (current >= end) {
                    break
                }
                val first = source!![current]
                state.first = first
                val second = source[current + 1]
                state.second = second
                // Two equal characters skip the substitution and are only shifted down by offset.
                if (first != second) {
                    val cache = ReflectionCache.methodCache
                    val column = try {
                        val arguments = arrayOf<Any?>(
                            state, state, width.code, state, state, width.code, state,
                            state, width.code, state, state, width.code, state
                        )
                        // The helper gets state and the width; its int result is compared with
                        // state.secondColumn, and the row and column fields are read from state
                        // afterwards.
                        var method = cache[-2029485309]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.resolveClass(
                                Color.red(0) + 48,
                                View.getDefaultSize(0, 0).toChar(),
                                2729 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                            ) as Class<*>
                            val nameKey: Byte = 0
                            val nameShift = (nameKey - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // valueKey here is 1, so value starts at 116 - 2 and this lookup gets
                            // a different one-byte name from the one at 57.
                            decodeName(nameKey.toInt(), nameShift, (-nameShift).toShort(), name)
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java
                            )
                            method = owner.getMethod(name[0] as String, *types)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // When the columns match, the first character comes from the index returned by
                    // a second helper, and the second from its own row and column.
                    if (column == secondColumn) {
                        val index = try {
                            val arguments = arrayOf<Any?>(
                                state, state, width.code, width.code, state, state,
                                width.code, width.code, state, width.code, state
                            )
                            var method = cache[1124461150]
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val owner = ReflectionCache.resolveClass(
                                    53 - (android.os.Process.myTid() shr 22),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                    1054 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                                ) as Class<*>
                                val nameKey: Byte = 0
                                val nameShift = (nameKey - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                // valueKey is 2 here, giving yet another one-byte method name.
                                decodeName(nameKey.toInt(), nameShift, (nameShift + 3).toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = owner.getMethod(name[0] as String, *types)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Row-major index: with width 5, row 2 and column 3 give 2 * 5 + 3 = 13.
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        val target = state.index
                        decoded[target] = table!![index]
                        decoded[target + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Different rows and columns swap columns: with width 4, first at (1,0)
                        // and second at (2,3) read table[7] and table[8].
                        if (firstRow != secondRow) {
                            val secondIndex = secondRow * width.code + state.firstColumn
                            val target = state.index
                            decoded[target] = table!![firstRow * width.code + secondColumn]
                            decoded[target + 1] = table[secondIndex]
                        } else {
                            // Same row: both columns move one step back, wrapping around the grid width
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            val firstColumn = state.firstColumn
                            // Adding width before subtracting keeps the result non-negative: with
                            // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                            state.secondColumn = (secondColumn + width.code - 1) % width.code
                            val shiftedSecondColumn = state.secondColumn
                            val target = state.index
                            decoded[target] = table!![firstRow * width.code + firstColumn]
                            decoded[target + 1] = table[secondRow * width.code + shiftedSecondColumn]
                        }
                    }
                } else {
                    decoded[current] = (first.code - offset).toChar()
                    decoded[current + 1] = (second.code - offset).toChar()
                    decryptStepB = (decryptStepA + 55) % 128
                }
                // Pairs advance by two from the index held in state, ending once state.index
                // reaches end.
                position = state.index + 2
            }
        }
        // The xor runs over all length characters, including the odd last one and unsubstituted
        // pairs.
        for (index in 0 until length) {
            decoded[index] = (decoded[index].code xor 0x359a).toChar()
        }
        // The result is returned through out[0], as decodeName does.
        out[0] = String(decoded)
    }

    /**
     * An even step returns create's result and advances invokeStepB. An odd step still calls
     * create, then throws NullPointerException instead of returning.
     */
    override fun invoke(): ElementDefinition {
        val step = invokeStepB + 107
        invokeStepA = step % 128
        if (step % 2 == 0) {
            val definition = create()
            invokeStepB = (invokeStepA + 57) % 128
            return definition
        }
        create()
        throw NullPointerException()
    }

    fun create(): ElementDefinition {
        // Color.blue(0) is 0, so the offset is 107.
        val keyOffset = (107 - Color.blue(0)).toByte()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign of the scroll friction (1, 0 or -1) plus 3 sets the key length; a positive
        // friction gives 4.
        val keyLength = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 3
        val keyOut = arrayOfNulls<Any>(1)
        decrypt(keyOffset, "", keyLength, keyOut)
        // intern returns the canonical pooled instance of the decoded string.
        val key = (keyOut[0] as String).intern()
        // makeMeasureSpec(0, 0) is 0, so the title offset is 93.
        val titleOffset = (View.MeasureSpec.makeMeasureSpec(0, 0) + 93).toByte()
        val titleLength = (ViewConfiguration.getTapTimeout() shr 16) + 16
        val titleOut = arrayOfNulls<Any>(1)
        decrypt(titleOffset, "", titleLength, titleOut)
        val title = (titleOut[0] as String).intern()
        // The result must be a Set, otherwise the cast throws ClassCastException.
        val values = ElementSets.dispatch(
            arrayOfNulls<Any>(0), -637341740, 637341752, System.currentTimeMillis().toInt()
        ) as Set<*>
        val format = ElementFormat(FormatType.DEFAULT, 0, 32)
        val source = ElementSource.DEFAULT
        val descriptionOffset = (34 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte()
        val descriptionLength = 121 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val descriptionOut = arrayOfNulls<Any>(1)
        decrypt(descriptionOffset, "", descriptionLength, descriptionOut)
        val description = (descriptionOut[0] as String).intern()
        val definition = ElementDefinition(key, title, values, format, source, description)
        // As in invoke, only an even step returns the definition; an odd one throws
        // NullPointerException.
        val step = invokeStepB + 39
        invokeStepA = step % 128
        if (step % 2 == 0) {
            return definition
        }
        throw NullPointerException()
    }

    /**
     * encodedWidth is not used as the width directly; decrypt first maps it through a reflected
     * call.
     */
    internal fun initTable() {
        encodedWidth = '\u59cf'
        table = charArrayOf()
    }

    /** Builds a reflected method name from [nameData] into out[0]. */
    private fun decodeName(lengthKey: Int, dataOffset: Byte, valueKey: Short, out: Array<Any?>) {
        // size is 1 - 4 * lengthKey, so lengthKey 0 gives 1 and -1 gives 5. Reads of nameData
        // start just past dataOffset + 4.
        var dataIndex = dataOffset + 4
        val size = 1 - lengthKey * 4
        val data = nameData
        var value = 116 - valueKey * 2
        val buffer = ByteArray(size)
        // Without nameData the start value drops by size; any size above 1 still dereferences data
        // and throws NullPointerException.
        if (data == null) {
            value = -size + value
        }
        var index = 0
        while (true) {
            val next = index + 1
            buffer[index] = value.toByte()
            // The exit test comes after each write, so size 0 fails at buffer[0] and a positive
            // lengthKey gives a negative size that ByteArray rejects.
            if (next == size) {
                // ISO-8859-1 maps each byte to exactly one character, so the name has size
                // characters.
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            dataIndex++
            val step = data!![dataIndex]
            index = next
            // Each next byte is the previous value minus the next data byte; value 116 and data
            // byte 3 give 113, truncated by toByte when stored.
            value = -step + value
        }
    }

    /**
     * Must run before decodeName needs more than one byte; the init block calls it first.
     */
    internal fun initNameData() {
        nameData = byteArrayOf()
        nameSeed = 232
    }
}
