/*
 * Assembles a ContainerConfig from three strings decoded at runtime, a set returned by
 * ContainerRegistry.dispatch, a ContainerDependencies and ContainerMode.DEFAULT. invoke delegates
 * to createContainer, which calls decryptString once per string. decryptString resolves helper
 * methods through ReflectionCache, caching each Method under a fixed integer key, to obtain a
 * length and a first character, then rebuilds the remaining characters from byteTable or
 * shortTable. decodeChars turns keyBytes into the names of those reflected methods. The tables,
 * seeds and counters are object-level state set in init, which runs initKey and initTables before
 * any decode can happen.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

// Builds the container configuration; its strings are decoded at runtime from obfuscated tables.
internal object ContainerFactory13 : Lambda<ContainerConfig>(0), () -> ContainerConfig {
    // Mask applied to the stored tables and seeds.
    private const val XOR_KEY = -0x0F5BBA5CFBB5F587L

    /**
     * Because flagA is never reassigned, step is always 43, which is odd, so the first branch
     * builds and returns the container and flagB ends as 29.
     */
    override fun invoke(): ContainerConfig {
        val step = flagA + 43
        flagB = step % 128
        if (step % 2 != 0) {
            val container = createContainer()
            flagB = (flagA + 29) % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Each string is written by decryptString into a one-element array and then interned, so equal
     * strings share one instance; the arguments are offsets and keys folded with platform calls on
     * fixed inputs.
     */
    fun createContainer(): ContainerConfig {
        val firstResult = arrayOfNulls<Any>(1)
        decryptString(
            (1 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toByte(),
            View.combineMeasuredStates(0, 0) - 99,
            -15215214 - TextUtils.indexOf("", ""),
            -1180872129 - (ViewConfiguration.getTouchSlop() shr 8),
            (ViewConfiguration.getPressedStateDuration() shr 16).toShort(),
            firstResult
        )
        val s3n = (firstResult[0] as String).intern()

        val secondResult = arrayOfNulls<Any>(1)
        decryptString(
            View.MeasureSpec.getSize(0).toByte(),
            SystemClock.uptimeMillis().compareTo(0L) - 100,
            -15215201 - KeyEvent.getDeadChar(0, 0),
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 1180872125,
            (Process.myPid() shr 22).toShort(),
            secondResult
        )
        val s3nn = (secondResult[0] as String).intern()

        // The dispatch result is cast unchecked to Set<*>, so a return value that is not a Set
        // fails here with ClassCastException.
        val s3s = ContainerRegistry.dispatch(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val s3i = ContainerDependencies(DependencyKind.DEFAULT, 3)
        val s3d = ContainerMode.DEFAULT

        val mask = (ImageFormat.getBitsPerPixel(0) + 1).toByte()
        val complexToFloat = TypedValue.complexToFloat(0)
        // The nested if maps a float to its sign, -1, 0 or 1, so lengthKey is that sign minus 99;
        // setupKey applies the same sign mapping to the double from convertQuartSecToDecDegrees.
        val lengthKey = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) - 99
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val setupKey = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 15215198
        val thirdResult = arrayOfNulls<Any>(1)
        decryptString(
            mask,
            lengthKey,
            setupKey,
            Color.red(0) - 1180872114,
            (ViewConfiguration.getWindowTouchSlop() shr 8).toShort(),
            thirdResult
        )
        val s3m = (thirdResult[0] as String).intern()

        // Argument order matters: the three decoded strings fill the first, second and last
        // positions, with the set, dependencies and mode in between.
        val container = ContainerConfig(s3n, s3nn, s3s, s3i, s3d, s3m)
        flagB = (flagA + 55) % 128
        return container
    }

    /**
     * Writes the decoded string into result[0]; the length comes from a reflected helper, or from
     * the tables when that helper returns -1, and a length of zero or less yields an empty string.
     */
    private fun decryptString(mask: Byte, lengthKey: Int, setupKey: Int, offset: Int, delta: Short, result: Array<Any?>) {
        val bld = DecodeState()
        val sbuilder = StringBuilder()
        val seed = tableSeed

        // Length of the string, looked up through a reflectively resolved method.
        var length: Int = try {
            // Resolved once and stored in ReflectionCache.methodCache under this key; later calls,
            // including both index lookups further down, reuse the same Method.
            var method = ReflectionCache.methodCache[1450409688]
            if (method == null) {
                val lookup = 67 - ExpandableListView.getPackedPositionType(0L)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val mClass = ReflectionCache.loadClass(
                    lookup,
                    (38945 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                    elapsedRealtime.compareTo(0L) + 828
                ) as Class<*>
                val mParam1 = (keySeed and 5).toByte()
                val mParam2 = (mParam1 - 1).toByte()
                val methodName = arrayOfNulls<Any>(1)
                // With keySeed 43, keySeed and 5 is 1 and the second parameter is 0, so
                // decodeChars builds a one-byte name without reading keyBytes.
                decodeChars(mParam1.toShort(), mParam2, mParam2.toShort(), methodName)
                method = mClass.getMethod(methodName[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache[1450409688] = method
            }
            (method as Method).invoke(null, lengthKey, seed) as Int
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the target in InvocationTargetException;
            // rethrowing its cause surfaces the helper's own exception, or the reflection error
            // itself when there is no cause.
            throw e.cause ?: e
        }

        // -1 means the length is stored in the tables themselves.
        val fromTable = length == -1
        if (fromTable) {
            var keyArray: ByteArray? = byteTable
            if (keyArray != null) {
                val step = counterA + 3
                counterB = step % 128
                // Each byte of byteTable passes through a second reflected one-argument helper,
                // and the results replace keyArray; a null byteTable leaves keyArray null and
                // selects the shortTable path.
                val decoded = ByteArray(keyArray.size)
                for (i in keyArray.indices) {
                    val value = keyArray[i]
                    decoded[i] = try {
                        var method = ReflectionCache.methodCache[41066018]
                        if (method == null) {
                            val lookup = 26 - TextUtils.lastIndexOf("", '0')
                            val key = (-16724678 - Color.rgb(0, 0, 0)).toChar()
                            val mClass = ReflectionCache.loadClass(
                                lookup,
                                key,
                                2164 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
                            ) as Class<*>
                            val mParam1: Byte = 0
                            val methodName = arrayOfNulls<Any>(1)
                            decodeChars(mParam1.toShort(), mParam1, mParam1.toShort(), methodName)
                            method = mClass.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[41066018] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keyArray = decoded
            }

            if (keyArray == null) {
                // XORing with the Long key and then calling toInt keeps only the low 32 bits, so
                // only those bits of XOR_KEY affect the index and the value; the entry and the sum
                // are each truncated to Short.
                length = ((shortTable!![offset + (valueSeed.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort()
                        + (tableSeed.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            } else {
                val step = counterB + 65
                counterA = step % 128
                val shifted: Int
                // The parity of counterB + 65 picks between two formulas; both fetch the table
                // index from the same cached helper called with offset and valueSeed.
                if (step % 2 != 0) {
                    val table = byteTable
                    val seedValue = valueSeed
                    val index = try {
                        var method = ReflectionCache.methodCache[1450409688]
                        if (method == null) {
                            val lookup = 66 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
                            val mClass = ReflectionCache.loadClass(
                                lookup,
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 38944).toChar(),
                                829 - View.getDefaultSize(0, 0)
                            ) as Class<*>
                            val mParam1 = (keySeed and 5).toByte()
                            val mParam2 = (mParam1 - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeChars(mParam1.toShort(), mParam2, mParam2.toShort(), methodName)
                            method = mClass.getMethod(methodName[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[1450409688] = method
                        }
                        (method as Method).invoke(null, offset, seedValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // This branch subtracts the key instead of XORing, truncates to a byte and
                    // shifts left; a shift on an Int uses only the low five bits of the count.
                    shifted = (table!![index] - XOR_KEY).toInt().toByte().toInt() shl (tableSeed.toLong() and XOR_KEY).toInt()
                } else {
                    val table = byteTable
                    val seedValue = valueSeed
                    val index = try {
                        var method = ReflectionCache.methodCache[1450409688]
                        if (method == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val mClass = ReflectionCache.loadClass(
                                67 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                (38944 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 829
                            ) as Class<*>
                            val mParam1 = (keySeed and 5).toByte()
                            val mParam2 = (mParam1 - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeChars(mParam1.toShort(), mParam2, mParam2.toShort(), methodName)
                            method = mClass.getMethod(methodName[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[1450409688] = method
                        }
                        (method as Method).invoke(null, offset, seedValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    shifted = (table!![index].toLong() xor XOR_KEY).toInt().toByte() + (tableSeed.toLong() xor XOR_KEY).toInt()
                }
                // Truncating to Byte limits a table-derived length to -128..127, so a negative
                // result skips decoding and leaves the string empty.
                length = shifted.toByte().toInt()
            }
        }

        if (length > 0) {
            // Entries are read backwards from start, so for length 3 with extra 0 the loop reads
            // start and then start - 1, that is offset + base + 1 down to offset + base, where
            // base is valueSeed masked with the key.
            val start = offset + length - 2 + (valueSeed.toLong() xor XOR_KEY).toInt()
            val extra: Int
            if (fromTable) {
                val step = counterB + 95
                counterA = step % 128
                // extra moves the start up by one only when the length came from the tables and
                // counterB + 95 is even.
                extra = if (step % 2 != 0) 0 else 1
            } else {
                extra = 0
            }
            bld.position = start + extra

            // Sets up the first character of the decode state.
            val seedX = xSeed
            // The helper receives the decode state, setupKey, xSeed and the builder; its return is
            // used as a StringBuilder, and bld.current after the call becomes the first character
            // and the base for the recurrence.
            val prepared = try {
                var method = ReflectionCache.methodCache[1865008631]
                if (method == null) {
                    val mClass = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "") + 41,
                        (Process.getGidForName("") + 1).toChar(),
                        182 - (Process.myTid() shr 22)
                    ) as Class<*>
                    method = mClass.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.methodCache[1865008631] = method
                }
                (method as Method).invoke(null, bld, setupKey, seedX, sbuilder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (prepared as StringBuilder).append(bld.current)
            bld.previous = bld.current

            // hasTable is true exactly when byteTable is non-null; the character loop still reads
            // its entries from byteTable directly and applies the XOR per entry.
            var decodedTable: ByteArray? = byteTable
            if (decodedTable != null) {
                val size = decodedTable.size
                val decoded = ByteArray(size)
                var j = 0
                while (j < size) {
                    val step = counterB + 107
                    counterA = step % 128
                    if (step % 2 != 0) {
                        decoded[j] = (decodedTable[j] - XOR_KEY).toInt().toByte()
                        j = j shl 1
                        continue
                    }
                    decoded[j] = (decodedTable[j].toLong() xor XOR_KEY).toInt().toByte()
                    j++
                }
                decodedTable = decoded
            }

            // Each character is the previous one plus the masked table entry.
            val hasTable = decodedTable != null
            // Starting idx at 1 accounts for the first character already appended, so the loop
            // adds length - 1 more characters. Example: previous 'A' (65) and an entry whose sum
            // with delta, truncated and XORed with mask, is 2 gives 'C' (67).
            var idx = 1
            while (true) {
                bld.index = idx
                if (bld.index >= length) {
                    break
                }
                if (hasTable) {
                    // Post-decrement reads the current position, then moves it down by one for the
                    // next character; the byte or short truncation happens before the XOR with
                    // mask.
                    val entry = (byteTable!![bld.position--].toLong() xor XOR_KEY).toInt().toByte()
                    bld.current = (bld.previous + ((entry + delta).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val entry = (shortTable!![bld.position--].toLong() xor XOR_KEY).toInt().toShort()
                    bld.current = (bld.previous + ((entry + delta).toShort().toInt() xor mask.toInt())).toChar()
                }
                sbuilder.append(bld.current)
                bld.previous = bld.current
                idx = bld.index + 1
            }
        }
        // Reached on every path that does not throw, so result[0] is always set, and it is empty
        // when length is zero or negative.
        result[0] = sbuilder.toString()
    }

    /**
     * Sets the key material read by decodeChars; keySeed also feeds the parameters used to build
     * the reflected method names.
     */
    private fun initKey() {
        keyBytes = ByteArray(0)
        keySeed = 43
    }

    /**
     * Sets the seeds and byteTable read by decryptString; shortTable is not assigned here, so with
     * byteTable non-null the byteTable branches are the ones taken.
     */
    private fun initTables() {
        valueSeed = 1109960632
        tableSeed = 71961115
        xSeed = 77734110
        byteTable = ByteArray(0)
    }

    /**
     * Builds halfLength * 2 + 1 bytes, each the running keyValue truncated to a byte, and adds the
     * next key byte after every write except the last; ISO-8859-1 then maps each byte to the char
     * with the same unsigned value. Example: halfLength 0 gives size 1, so only the initial
     * keyValue is written and no key byte is read.
     */
    private fun decodeChars(valueBase: Short, halfLength: Byte, offsetBase: Short, result: Array<Any?>) {
        val size = halfLength * 2 + 1
        var encodedPos = 4 - offsetBase * 4
        val keys = keyBytes
        var keyValue = 105 - valueBase * 3    // running value, advanced by each key byte
        val encodedChars = ByteArray(size)
        var idx = -1
        val last = size - 1
        // With no key array, keyValue instead starts from encodedPos plus the last index, and
        // encodedPos moves up by one.
        if (keys == null) {
            keyValue = encodedPos + last
            idx = -1
            encodedPos++
        }

        while (true) {
            idx++
            encodedChars[idx] = keyValue.toByte()
            if (idx == last) {
                result[0] = encodedChars.toString(charset = Charsets.ISO_8859_1)
                return
            }
            keyValue += keys!![encodedPos]
            encodedPos++
        }
    }

    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    // Counters that only steer the branches above.
    private var counterA: Int = 0
    private var counterB: Int = 1
    /**
     * flagA is only read, so it stays 0 and fixes the parities tested in invoke and init.
     */
    private var flagA: Int = 0
    private var flagB: Int = 1
    private var byteTable: ByteArray? = null
    private var valueSeed: Int = 0
    private var tableSeed: Int = 0
    private var shortTable: ShortArray? = null
    private var xSeed: Int = 0

    init {
        // initKey and initTables must run before any decode, since decodeChars reads keyBytes and
        // decryptString reads the seeds and byteTable.
        initKey()
        initTables()
        // With flagA at 0, step is 123, so flagB becomes 123 and the even branch is not taken.
        val step = flagA + 123
        flagB = step % 128
        if (step % 2 == 0) {
            23 / 0
        }
    }

}
