/*
 * Builds a ScrollContainer whose three strings are decoded at run time from the object's byte or
 * short tables, using methods found by reflection and cached in Reflector.methods. invoke
 * delegates to createScrollContainer, which calls decryptInto three times with keys, offsets and
 * salts built from platform calls and constants. decryptInto gets a length and a starting state
 * from reflected calls, then walks a table backwards, adding each keyed element to the previous
 * character. decodeName and expandTable build the method names for those lookups, and every call
 * shares the object's mutable counters, masks and tables.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.sign

internal object ContainerLambda6 : Function0<Any> {
    /**
     * Read only by expandTable, one byte per generated character after the first; when null,
     * expandTable seeds the first character from the length and index instead.
     */
    private var cipherTable: ByteArray? = ByteArray(0)
    /**
     * Masked with 5 to form the decodeName arguments for the per-byte transform method.
     */
    private var cipherIndex: Int = 51
    /**
     * Advanced modulo 128 only so their parity can pick a branch; counterB is never reassigned
     * here, so those checks see the same value on every call.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    /**
     * Advanced in turn by decryptInto; the parity of the value set at the transform step chooses
     * whether scanning starts at index 0 or 1.
     */
    private var decodeCounterA: Int = 0
    private var decodeCounterB: Int = 1
    /**
     * Each mask is XORed with xorKey to shift table positions and lengths, and mask0, mask1 and
     * mask2 are also passed to reflected calls.
     */
    private var mask1: Int = 3250580
    private var mask0: Int = 71961180
    private var mask2: Int = 1635573509
    private var byteData: ByteArray? = ByteArray(0)
    private var shortData: ShortArray? = null
    /**
     * Every table element and mask is XORed with this 64-bit key and then narrowed, so only its
     * low bits reach a byte or short result.
     */
    private val xorKey: Long = 0xf0a445a3044a0a79uL.toLong()

    init {
        val step = counterB + 29
        // With counterB at 1, step is 30, which is even, so loading the object does not throw.
        counterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /** Decodes an obfuscated string into out[0]. */
    private fun decryptInto(key: Byte, first: Int, second: Int, third: Int, salt: Short, out: Array<Any?>) {
        // Carries the read position, loop count and previous and current characters between the
        // reflected start call and the loop below.
        val padding = DecodeState()
        val builder = java.lang.StringBuilder()
        val localMask = mask0
        // A result of -1 means the length must instead be read from byteData or shortData.
        var value = invokeInt(arrayOf(first, localMask)) {
            resolve(1450409688) {
                (Reflector.lookupClass(67 - Color.green(0), (-16738272 - Color.rgb(0, 0, 0)).toChar(), View.MeasureSpec.makeMeasureSpec(0, 0) + 829) as Class<*>).getMethod(decodeName(0, 0, -1), Int::class.java, Int::class.java)
            }
        }
        val flag: Boolean
        if (value == -1) {
            val step = decodeCounterA + 5
            decodeCounterB = step % 128
            flag = true
        } else {
            flag = false
        }
        if (flag) {
            var data = byteData
            if (data != null) {
                val step = decodeCounterB + 103
                decodeCounterA = step % 128
                val length = data.size
                // When scanning starts at 1, res[0] keeps its zero default.
                val res = ByteArray(length)
                // The starting offset depends on the parity of the flow counter
                var index = if (step % 2 == 0) 0 else 1
                while (index < length) {
                    val b1 = data[index]
                    res[index] = unwrap {
                        // Cached under its own key, so the method is resolved once and reused for
                        // every byte.
                        val m = resolve(41066018) {
                            val nameA = (cipherIndex and 5).toByte()
                            val nameB = (nameA - 1).toByte()
                            (Reflector.lookupClass((ViewConfiguration.getTapTimeout() shr 16) + 27, (52538 - (Process.myPid() shr 22)).toChar(), (Process.myPid() shr 22) + 2165) as Class<*>).getMethod(decodeName(nameA.toInt(), nameB.toInt(), (nameB - 1).toByte().toInt()), Int::class.java)
                        }
                        m.invoke(null, b1.toInt()) as Byte
                    }
                    index++
                }
                data = res
            }
            if (data != null) {
                val byteDataLocal = byteData
                val maskLocal = mask1
                // The position in byteData is computed by a reflected call on third and mask1.
                val intValue1 = invokeInt(arrayOf(third, maskLocal)) {
                    resolve(1450409688) {
                        (Reflector.lookupClass(67 - View.MeasureSpec.getMode(0), (View.combineMeasuredStates(0, 0) + 38944).toChar(), View.resolveSize(0, 0) + 829) as Class<*>).getMethod(decodeName(0, 0, -1), Int::class.java, Int::class.java)
                    }
                }
                // The table byte XORed with xorKey, plus mask0 XORed with xorKey, is truncated to
                // a byte, so the length wraps into -128..127.
                value = ((byteDataLocal!![intValue1].toLong() xor xorKey).toInt().toByte() + (mask0.toLong() xor xorKey).toInt()).toByte().toInt()
            } else {
                value = ((shortData!![third + (mask1.toLong() xor xorKey).toInt()].toLong() xor xorKey).toInt().toShort() + (mask0.toLong() xor xorKey).toInt()).toShort().toInt()
            }
        }
        // A zero or negative length skips decoding, leaving an empty string in out[0].
        if (value > 0) {
            val start = third + value - 2 + (mask1.toLong() xor xorKey).toInt()
            val extra: Int
            if (flag) {
                val step = decodeCounterB + 69
                decodeCounterA = step % 128
                extra = 1
            } else {
                extra = 0
            }
            // On the table path the start moves one element further.
            padding.pos = start + extra
            val maskLocal = mask2
            // The reflected call receives the state, second, mask2 and builder; the StringBuilder
            // it returns gets padding.current, while the loop below appends to builder.
            val o = unwrapAny {
                resolve(1865008631) {
                    (Reflector.lookupClass(40 - TextUtils.indexOf("", '0'), (-1 - TextUtils.lastIndexOf("", '0')).toChar(), Color.alpha(0) + 182) as Class<*>).getMethod("", Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                }.invoke(null, padding, second, maskLocal, builder)
            } as java.lang.StringBuilder
            o.append(padding.current)
            padding.previous = padding.current
            var data = byteData
            if (data != null) {
                val length = data.size
                val res = ByteArray(length)
                for (i in 0 until length) {
                    res[i] = (data[i].toLong() xor xorKey).toInt().toByte()
                }
                val step = decodeCounterA + 101
                decodeCounterB = step % 128
                data = res
            }
            // Only whether byteData is non-null matters here: it selects byte reads, otherwise
            // shortData is read.
            val useBytes: Boolean
            if (data != null) {
                val step = decodeCounterB + 71
                decodeCounterA = step % 128
                useBytes = true
            } else {
                useBytes = false
            }
            // Counting starts at 1 because the first character came from the start call.
            padding.n = 1
            while (padding.n < value) {
                if (useBytes) {
                    // Reads run backwards from pos; each character is the previous one plus the
                    // narrowed element-plus-salt XOR key, so one wrong element shifts every later
                    // character.
                    val b1 = (byteData!![padding.pos--].toLong() xor xorKey).toInt().toByte()
                    padding.current = (padding.previous + ((b1 + salt).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val s1 = (shortData!![padding.pos--].toLong() xor xorKey).toInt().toShort()
                    padding.current = (padding.previous + ((s1 + salt).toShort().toInt() xor key.toInt())).toChar()
                }
                builder.append(padding.current)
                padding.previous = padding.current
                padding.n++
            }
        }
        out[0] = builder.toString()
    }

    /**
     * Produces a string of s1*3+1 characters: the first is s*3+102, each next is the previous
     * minus the next cipherTable byte, starting at index s2+5, with each value cut to 8 bits when
     * stored. For decodeName(0, 0, -1) the length is 0*3+1 = 1, so it returns after writing the
     * first byte without reading the table.
     */
    private fun expandTable(s: Short, s1: Short, s2: Short, os: Array<Any?>) {
        var index = s2 + 4
        val bs = cipherTable
        var current: Int = s * 3 + 102
        val length: Int = s1 * 3 + 1
        val result = ByteArray(length)
        if (bs == null) {
            current = length + -index
        }
        var pos = 0
        while (true) {
            val next = pos + 1
            result[pos] = current.toByte()
            // Checked before the table read, so the table is read length-1 times.
            if (next == length) {
                // ISO-8859-1 maps each byte to exactly one char.
                os[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index++
            val b = bs!![index]
            pos = next
            current += -b
        }
    }

    /**
     * Each argument is narrowed to a Short, so values outside -32768..32767 wrap.
     */
    private fun decodeName(a: Int, b: Int, c: Int): String {
        val out = arrayOfNulls<Any>(1)
        expandTable(a.toShort(), b.toShort(), c.toShort(), out)
        return out[0] as String
    }

    /**
     * getOrPut runs build only when the key is absent, so the two builders stored under 1450409688
     * share one cached Method and whichever runs first fills it.
     */
    private fun resolve(key: Int, build: () -> java.lang.reflect.Method): java.lang.reflect.Method = Reflector.methods.getOrPut(key, build) as java.lang.reflect.Method

    /**
     * Calls a static method with a null receiver and casts its result to Int.
     */
    private fun invokeInt(args: Array<Any?>, build: () -> java.lang.reflect.Method): Int = unwrap { build().invoke(null, *args) as Int }

    /**
     * Rethrows the cause of any failure, so an InvocationTargetException from a reflected call
     * surfaces as the exception the target threw; a failure without a cause is rethrown as is.
     */
    private inline fun <T> unwrap(block: () -> T): T = try {
        block()
    } catch (err: Throwable) {
        val c = err.cause
        throw c ?: err
    }

    private inline fun unwrapAny(block: () -> Any?): Any? = unwrap(block)

    override fun invoke(): Any {
        // With counterB at 1, step is 2 and next is 10, both even, so the container is returned;
        // the throwing branches need other counter values.
        val step = counterB + 1
        counterA = step % 128
        if (step % 2 == 0) {
            val container = createScrollContainer()
            val next = counterB + 9
            counterA = next % 128
            if (next % 2 == 0) {
                return container
            }
            throw ArithmeticException("/ by zero")
        }
        createScrollContainer()
        throw NullPointerException()
    }

    fun createScrollContainer(): ScrollContainer {
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // A positive timeout gives sign 1, so key is -23.
        val key: Byte = (globalActionKeyTimeout.sign - 24).toByte()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // A positive elapsedRealtime gives sign 1, so first is -38.
        val first: Int = -37 - elapsedRealtime.sign
        val second: Int = -1698092356 - Process.getGidForName("")
        val third: Int = -75207661 - TextUtils.getOffsetBefore("", 0)
        val uptimeMillis = SystemClock.uptimeMillis()
        // A positive uptime gives salt -126.
        val salt: Short = (uptimeMillis.sign - 127).toShort()
        val os = arrayOfNulls<Any>(1)
        decryptInto(key, first, second, third, salt, os)
        // Interning makes equal decoded strings share one instance.
        val s4 = (os[0] as String).intern()

        val key1: Byte = (-105 - Color.alpha(0)).toByte()
        val first1: Int = -38 - TextUtils.indexOf("", "", 0, 0)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val second1: Int = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 1698092328
        val third1: Int = -75207659 - Color.blue(0)
        val salt1: Short = (-121 - KeyEvent.normalizeMetaState(0)).toShort()
        val os1 = arrayOfNulls<Any>(1)
        decryptInto(key1, first1, second1, third1, salt1, os1)
        val s5 = (os1[0] as String).intern()

        // The result is cast to Set<*>, so any other result throws ClassCastException here.
        val current = WidthHelper.dispatch(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies: Dependencies = Dependencies(HierarchyListeners.dragListener, 5)
        val flag = GetY.flag

        val key2: Byte = (127 - TextUtils.indexOf("", "", 0)).toByte()
        val first2: Int = (Process.myTid() shr 22) - 38
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val second2: Int = -1698092328 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val third2: Int = TextUtils.indexOf("", "", 0, 0) - 75207630
        val salt2: Short = (79 - TextUtils.getOffsetAfter("", 0)).toShort()
        val os2 = arrayOfNulls<Any>(1)
        decryptInto(key2, first2, second2, third2, salt2, os2)
        val s8 = (os2[0] as String).intern()

        val realAnswer = ScrollContainer(s4, s5, current, dependencies, flag, s8)
        // step is 1 + 35 = 36, which is even, so the container is returned.
        val step = counterB + 35
        counterA = step % 128
        if (step % 2 == 0) {
            return realAnswer
        }
        throw ArithmeticException("/ by zero")
    }
}
