/*
 * Builds a ContainerDescriptor from three decoded names, a set returned by SetProvider.dispatch, a
 * default ContainerSpec and ContainerMode.DEFAULT. invoke exposes that build as a zero-argument
 * function. Each name comes from decode. decode first maps a character table and its row width
 * through a method looked up by reflection. It then reverses a pairwise table substitution and
 * XORs every output character with a fixed mask. Reflected methods are cached in
 * ReflectionCache.methods under fixed integer keys, so the class load and the getMethod lookup run
 * once per key, and methodName supplies the names passed to getMethod.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Because it is both a Lambda and a () -> Any, this singleton can be passed wherever a no-argument
 * factory is expected, and its private fields are shared by every call.
 */
internal object ContainerFactory66 : Lambda<Any>(0), () -> Any {
    /**
     * methodName reads these bytes only for names longer than one byte, and every call in decode
     * asks for a one-byte name.
     */
    private var keyBytes: ByteArray? = byteArrayOf()
    /**
     * Only the low three bits are used: 145 and 7 gives 1, the start value for the name of the
     * pair-position method.
     */
    private var keyMask: Int = 145
    private var decodeSeed: Int = 0
    private var decodeState: Int = 1
    /**
     * invokeSeed is set only in init.
     */
    private var invokeSeed: Int = 0
    private var invokeState: Int = 1
    /**
     * This value is mapped through the same reflected method as the table to give the row width
     * used in every row * width + column index.
     */
    private var tableWidth: Char = '\u59cf'
    /**
     * decode maps this table entry by entry before indexing it.
     */
    private var table: CharArray = CharArray(0)

    init {
        // invokeState is still 1 here, so invokeSeed becomes (1 + 47) % 128 = 48.
        invokeSeed = (invokeState + 47) % 128
    }

    override fun invoke(): Any {
        // With invokeSeed at 48, seed is 65, which is odd, so the first branch runs and
        // invokeState ends at (48 + 33) % 128 = 81.
        val seed = invokeSeed + 17
        invokeState = seed % 128
        if (seed % 2 != 0) {
            val container = createContainer()
            invokeState = (invokeSeed + 33) % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ContainerDescriptor {
        // Each name is decoded with its own key byte and length, both computed from platform
        // calls, and interned so that equal strings share one pooled instance.
        val firstKey = (TextUtils.lastIndexOf("", '0', 0) + 61).toByte()
        val firstLength = 3 - TextUtils.lastIndexOf("", '0')
        val firstName = decode(firstKey, "", firstLength).intern()
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val secondKey = (89 - packedPosition.compareTo(0L)).toByte()
        val secondLength = 31 - (ViewConfiguration.getTapTimeout() shr 16)
        val secondName = decode(secondKey, "", secondLength).intern()
        // The cast checks only that the result is a Set: a non-Set fails with ClassCastException,
        // and the element types are never checked.
        @Suppress("UNCHECKED_CAST")
        val entries = SetProvider.dispatch(
            arrayOfNulls<Any>(0), 1986287031, -1986287020, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val spec = ContainerSpec(SpecType.DEFAULT, -1, -1)
        val mode = ContainerMode.DEFAULT
        val thirdKey = (62 - (ViewConfiguration.getScrollBarSize() shr 8)).toByte()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // The sign of degrees (1, 0 or -1) is added to 67, so thirdLength is 66, 67 or 68.
        val thirdLength = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 67
        val thirdName = decode(thirdKey, "", thirdLength).intern()
        val container = ContainerDescriptor(firstName, secondName, entries, spec, mode, thirdName)
        // invoke overwrites invokeState again after this returns.
        invokeState = (invokeSeed + 41) % 128
        return container
    }

    // Reverses a digraph substitution over a table whose entries and row width are mapped through reflectively loaded lookups
    private fun decode(key: Byte, encoded: String?, length: Int): String {
        decodeState = (decodeSeed + 89) % 128
        // A null encoded string leaves chars null, and later reads use chars!!, so any length of 1
        // or more then throws NullPointerException.
        val chars: CharArray? = if (encoded != null) {
            decodeState = (decodeSeed + 31) % 128
            encoded.toCharArray()
        } else {
            null
        }
        // One DigraphState holds the pair index, the two characters, and the rows and columns read
        // back after the reflected position call.
        val state = DigraphState()
        var table = this.table
        try {
            // Each entry is passed as its Int code, and the returned Char replaces it in a local
            // copy; this.table stays unchanged.
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                val args = arrayOf<Any?>(table[i].code)
                val methods = ReflectionCache.methods
                // When this key has no cached entry, the class is loaded and getMethod is called.
                // The width lookup below reads the same key, so it reuses whichever Method was
                // stored first.
                var method = methods[-2089971396]
                if (method == null) {
                    val nameLength = 38 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    val marker = (Process.getGidForName("") + 58893).toChar()
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val loaded = ReflectionCache.loadClass(
                        nameLength, marker, 2038 - elapsedRealtime.compareTo(0L)
                    ) as Class<*>
                    val start: Byte = 0
                    val size: Byte = start
                    val name = methodName(start.toInt(), size.toShort(), (size - 1).toByte().toInt())
                    method = loaded.getMethod(name, Int::class.javaPrimitiveType)
                    methods[-2089971396] = method
                }
                mapped[i] = (method as Method).invoke(null, *args) as Char
            }
            table = mapped
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // rethrowing the cause surfaces the original exception; a failure with no cause is
            // rethrown as it is.
            throw e.cause ?: e
        }
        // A width of 0 would make the column wrap below throw ArithmeticException.
        val width: Int = try {
            val args = arrayOf<Any?>(tableWidth.code)
            val methods = ReflectionCache.methods
            var method = methods[-2089971396]
            if (method == null) {
                val loaded = ReflectionCache.loadClass(
                    (ViewConfiguration.getTouchSlop() shr 8) + 38,
                    (KeyEvent.getModifierMetaStateMask().toByte() + 58893).toChar(),
                    KeyEvent.getDeadChar(0, 0) + 2037
                ) as Class<*>
                val start: Byte = 0
                val size: Byte = start
                val name = methodName(start.toInt(), size.toShort(), (size - 1).toByte().toInt())
                method = loaded.getMethod(name, Int::class.javaPrimitiveType)
                methods[-2089971396] = method
            }
            ((method as Method).invoke(null, *args) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val out = CharArray(length)
        val pairEnd: Int
        // An odd length leaves the last character unpaired, so it is only shifted down by key. For
        // length 5, pairEnd is 4 and out[4] is chars[4] - key.
        if (length % 2 != 0) {
            pairEnd = length - 1
            out[pairEnd] = (chars!![pairEnd].code - key).toChar()
        } else {
            pairEnd = length
        }
        // A length below 2 has no pairs, so only the XOR pass runs.
        if (pairEnd > 1) {
            state.index = 0
            while (true) {
                var index = state.index
                if (index >= pairEnd) {
                    break
                }
                val first = chars!![index]
                state.first = first
                val second = chars[index + 1]
                state.second = second
                // Equal characters skip the table and are each shifted down by key.
                if (first == second) {
                    out[index] = (first.code - key).toChar()
                    // index is a local copy, so state.index still advances by exactly 2 below.
                    index++
                    out[index] = (second.code - key).toChar()
                } else {
                    val methods = ReflectionCache.methods
                    // The reflected method receives state and width. The rows and columns used
                    // next are read from state after it returns.
                    val position: Int = try {
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                        var method = methods[-2029485309]
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                48 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                2728 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            // keyMask and 7 is 1, so size is 0 and methodName returns a one-byte
                            // name.
                            val start = (keyMask and 7).toByte()
                            val size = (start - 1).toByte()
                            val name = methodName(start.toInt(), size.toShort(), (size - 1).toByte().toInt())
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf(
                                Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java
                            )
                            method = loaded.getMethod(name, *parameterTypes)
                            methods[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    if (position != secondColumn) {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // In the same row, both columns move one step left and wrap around. With
                        // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (firstRow == secondRow) {
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            val shiftedFirstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + width - 1) % width
                            val shiftedSecondColumn = state.secondColumn
                            val pairIndex = state.index
                            out[pairIndex] = table[firstRow * width + shiftedFirstColumn]
                            out[pairIndex + 1] = table[secondRow * width + shiftedSecondColumn]
                        } else {
                            // In different rows, each character takes the other's column in its
                            // own row. Rows 1 and 3 with columns 0 and 2 at width 5 give table[7]
                            // and table[15].
                            val secondPosition = secondRow * width + state.firstColumn
                            val pairIndex = state.index
                            out[pairIndex] = table[firstRow * width + secondColumn]
                            out[pairIndex + 1] = table[secondPosition]
                        }
                    } else {
                        // When the position equals secondColumn, a second reflected method
                        // supplies the table index for the first character.
                        val firstPosition: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            var method = methods[1124461150]
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass(
                                    53 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                                    1053 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                ) as Class<*>
                                // start 2 with size 0 again gives a one-byte name.
                                val start: Byte = 2
                                val size = (start - 2).toByte()
                                val name = methodName(start.toInt(), size.toShort(), (size - 1).toByte().toInt())
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = loaded.getMethod(name, *parameterTypes)
                                methods[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondPosition = state.secondRow * width + state.secondColumn
                        val pairIndex = state.index
                        out[pairIndex] = table[firstPosition]
                        out[pairIndex + 1] = table[secondPosition]
                    }
                }
                // Each pair advances by two, and pairEnd is always even, so the loop stops exactly
                // at pairEnd.
                state.index += 2
                decodeState = (decodeSeed + 93) % 128
            }
        }
        // The XOR pass covers every character, including an unpaired last one.
        for (i in 0 until length) {
            out[i] = (out[i].code xor 0x359a).toChar()
        }
        return String(out)
    }

    // Builds a reflective method name from the key bytes
    private fun methodName(start: Int, size: Short, offset: Int): String {
        var position = offset + 4
        val bytes = keyBytes
        // The first byte is 116 - start * 2: 116 for start 0 and 112 for start 2.
        var value = 116 - start * 2
        // Size 0 gives one byte and size -1 gives five. A positive size makes the length negative,
        // and ByteArray then throws NegativeArraySizeException.
        val length = 1 - size * 4
        val result = ByteArray(length)
        var index = -1
        val last = length - 1
        // For a one-byte name, last is 0, so this addition changes nothing.
        if (bytes == null) {
            value += last
            index = -1
        }
        // Each pass stores the running value and returns once the last slot is filled. Otherwise
        // it adds the next key byte, starting at offset + 5.
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                // Masking with 0xff maps each byte to a char from 0 to 255 rather than a negative
                // code.
                return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
            }
            position++
            value += bytes!![position]
        }
    }
}
