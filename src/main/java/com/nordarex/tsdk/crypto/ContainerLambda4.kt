/*
 * Builds a ScrollContainer each time this zero-argument function is invoked. createContainer
 * decodes three strings with decodeString, interns them and passes them to the ScrollContainer
 * constructor, together with a set from SetFactory, a Dependencies value and
 * ScrollDirection.DEFAULT. decodeString reads the fields that init fills through initKey and
 * initFlags, so those calls must run before any decode. It resolves its helper methods through
 * ClassLookup and caches each Method in ClassLookup.cache under a fixed integer key, so every
 * lookup, including the name built by buildKeyString, happens once. The counters stateA/stateB and
 * indexA/indexB are advanced modulo 128 as calls pass through.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements Function0, so this single instance can be used
 * wherever a () -> ScrollContainer is expected.
 */
internal object ContainerLambda4 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {
    /**
     * Source bytes for buildKeyString, set by initKey; whether this is null picks the starting
     * value for the first character of a name.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Only the low three bits (key and 7) are used, as arguments when naming the helper that
     * advances DecodeState.
     */
    private var key: Int = 0
    /**
     * When true, decodeString takes the byte path, which returns or fails before the codes and
     * table paths are reached.
     */
    private var useBytes: Boolean = false
    /**
     * Lookup table indexed by shifted input values; each entry is first mapped through a
     * reflective helper and the field itself is never changed.
     */
    private var charTable: CharArray? = null
    /**
     * Passed through a reflective helper to obtain the value subtracted from every output
     * character.
     */
    private var seedValue: Int = 0
    /**
     * When false, decodeString reads the codes array; when true, it falls through to the table
     * string.
     */
    private var useCodes: Boolean = false
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var indexA: Int = 0
    private var indexB: Int = 1

    /**
     * initKey and initFlags must run before any decode, because decodeString and buildKeyString
     * read the fields they set.
     */
    init {
        key = 0
        initKey()
        stateA = 0
        stateB = 1
        indexA = 0
        indexB = 1
        initFlags()
        // With indexA at 0, i is 83, so indexB becomes 83 and, since 83 is odd, the block below is
        // skipped.
        val i = indexA + 83
        indexB = i % 128
        if (i % 2 == 0) {
            try {
                val i1 = 6 / "".length
            } catch (e: Throwable) {
                throw e
            }
        }
    }

    // Decodes an obfuscated string into out[0]; the helper methods are looked up reflectively and cached.
    private fun decodeString(
        table: String?,
        encoded: String?,
        codes: IntArray?,
        shift: Int,
        out: Array<Any?>
    ) {
        try {
            // bs feeds the byte path and cs the table path; only one of them is read per call,
            // depending on the flags.
            val bs: ByteArray? = encoded?.toByteArray(charset(""))
            val cs: CharArray? = table?.toCharArray()
            // Holds the loop index and length; it is handed to a reflective helper so that this
            // helper can move the index forward.
            val state = DecodeState()
            var chars: CharArray? = charTable
            // Collects the first Throwable from any reflective call, which ends the block and is
            // rethrown at the end.
            var e: Throwable? = null
            // The do-while(false) acts as a breakable block: every successful path returns from
            // inside, so falling out of it always means e is set.
            l1@ do {
                // Maps the whole table through a static int-to-char helper into a fresh array,
                // leaving charTable itself untouched.
                if (chars != null) {
                    val i1 = stateA + 47
                    stateB = i1 % 128
                    val i2 = i1 % 2
                    val length = chars!!.size
                    val cs1 = CharArray(length)
                    var i3 = 0
                    while (i3 < length) {
                        val c = chars!![i3]
                        var charValue = ' '
                        try {
                            val os1: Array<Any?> = arrayOf(c.code)
                            val cache = ClassLookup.cache
                            // On a cache miss, the class is resolved by findClass and the method
                            // name by buildKeyString, and the Method is stored under this key for
                            // later calls.
                            var o = cache[437526885]
                            if (o == null) {
                                val c1 = ClassLookup.findClass(
                                    51 - Color.red(0),
                                    (15254 - (Process.myPid() shr 22)).toChar(),
                                    ExpandableListView.getPackedPositionGroup(0L) + 424
                                ) as Class<*>
                                val b = 0.toByte()
                                val b1 = b
                                val os2: Array<Any?> = arrayOfNulls(1)
                                buildKeyString(b.toInt(), b1.toInt(), b1, os2)
                                o = c1.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                                cache[437526885] = o
                            }
                            charValue = (o as Method).invoke(null, *os1) as Char
                        } catch (e1: Throwable) {
                            e = e1
                            break@l1
                        }
                        cs1[i3] = charValue
                        i3++
                        val i4 = stateB + 9
                        stateA = i4 % 128
                        val i5 = i4 % 2
                    }
                    chars = cs1
                }
                // The seed goes through a static int-to-int helper, and the result (intValue) is
                // subtracted from every decoded character below.
                val seed = seedValue
                val i1: Int
                val intValue: Int
                try {
                    val os1: Array<Any?> = arrayOf(seed)
                    val cache = ClassLookup.cache
                    var o = cache[-1505531103]
                    i1 = 42
                    if (o == null) {
                        val i = 42 - KeyEvent.keyCodeFromString("")
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val c = ClassLookup.findClass(
                            i,
                            (uptimeMillis.compareTo(0L) - 1).toChar(),
                            View.MeasureSpec.getMode(0) + 1152
                        ) as Class<*>
                        val b = 3.toByte()
                        val b1 = (b - 3).toByte()
                        val os2: Array<Any?> = arrayOfNulls(1)
                        buildKeyString(b.toInt(), b1.toInt(), b1, os2)
                        o = c.getMethod(os2[0] as String, Int::class.javaPrimitiveType)
                        cache[-1505531103] = o
                    }
                    intValue = (o as Method).invoke(null, *os1) as Int
                } catch (e1: Throwable) {
                    e = e1
                    break@l1
                }
                // Byte path: it reads bs back to front, so with length 3, idx 0 uses bs[2] and idx
                // 2 uses bs[0]. Each byte plus shift indexes the table, and intValue is subtracted
                // from the entry.
                if (useBytes) {
                    val i = stateB + 13
                    stateA = i % 128
                    lateinit var cs1: CharArray
                    if (i % 2 != 0) {
                        state.length = bs!!.size
                        cs1 = CharArray(state.length)
                    } else {
                        state.length = bs!!.size
                        cs1 = CharArray(state.length)
                    }
                    state.index = 0
                    // The loop never increments state.index itself, so it ends only when the
                    // helper invoked with (state, state) advances it.
                    while (true) {
                        val idx = state.index
                        var len = state.length
                        if (idx >= len) {
                            out[0] = String(cs1)
                            return
                        }
                        len--
                        cs1[idx] = (chars!![bs!![len - idx] + shift].code - intValue).toChar()
                        try {
                            val os1: Array<Any?> = arrayOfNulls(2)
                            os1[1] = state
                            os1[0] = state
                            val cache = ClassLookup.cache
                            var o = cache[1644889849]
                            if (o == null) {
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val c = ClassLookup.findClass(
                                    (elapsedCpuTime.compareTo(0L)) + 32,
                                    (Color.rgb(0, 0, 0) + 16838116).toChar(),
                                    1228 - View.getDefaultSize(0, 0)
                                ) as Class<*>
                                // The arguments for the method name come from key's low three bits
                                // and that value minus one.
                                val b = (key and 7).toByte()
                                val b1 = (b - 1).toByte()
                                val os2: Array<Any?> = arrayOfNulls(1)
                                buildKeyString(b.toInt(), b1.toInt(), b1, os2)
                                o = c.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                                cache[1644889849] = o
                            }
                            (o as Method).invoke(null, *os1)
                        } catch (e1: Throwable) {
                            e = e1
                            break@l1
                        }
                        val i2 = stateA + 117
                        stateB = i2 % 128
                        val i3 = i2 % 2
                    }
                }
                // Codes path: reversed like the byte path, so the output character i comes from
                // codes[length - 1 - i] minus shift, looked up in the table, minus intValue.
                if (!useCodes) {
                    val cs1 = CharArray(codes!!.size)
                    state.length = codes.size
                    var i2 = 0
                    while (true) {
                        state.index = i2
                        i2 = state.index
                        var len = state.length
                        if (i2 >= len) {
                            break
                        }
                        val i3 = stateA + 13
                        stateB = i3 % 128
                        if (i3 % 2 == 0) {
                            len += 0
                            cs1[i2] = (chars!![codes[len shr i2] / shift].code shr intValue).toChar()
                            i2 += 0
                            continue
                        }
                        cs1[i2] = (chars!![codes[len - 1 - i2] - shift].code - intValue).toChar()
                        i2++
                    }
                    out[0] = String(cs1)
                    return
                }
                // Table path: the same reversed mapping, using each character code of the table
                // string as the index source.
                val i2 = stateA + 79
                stateB = i2 % 128
                val i3 = i2 % 2
                val cs1 = CharArray(cs!!.size)
                state.length = cs.size
                state.index = 0
                while (true) {
                    val idx = state.index
                    var len = state.length
                    if (idx >= len) {
                        out[0] = String(cs1)
                        return
                    }
                    len--
                    cs1[idx] = (chars!![cs[len - idx].code - shift].code - intValue).toChar()
                    try {
                        val os1: Array<Any?> = arrayOfNulls(2)
                        os1[1] = state
                        os1[0] = state
                        val cache = ClassLookup.cache
                        // Uses the same cache key as the byte path, so whichever path resolves
                        // this helper first serves both.
                        var o = cache[1644889849]
                        if (o == null) {
                            val c = ClassLookup.findClass(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 33,
                                (TextUtils.indexOf("", '0', 0) + 60901).toChar(),
                                1227 - TextUtils.indexOf("", '0', 0)
                            ) as Class<*>
                            val b = (key and 7).toByte()
                            val b1 = (b - 1).toByte()
                            val os2: Array<Any?> = arrayOfNulls(1)
                            buildKeyString(b.toInt(), b1.toInt(), b1, os2)
                            o = c.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = o
                        }
                        (o as Method).invoke(null, *os1)
                    } catch (e1: Throwable) {
                        e = e1
                        break
                    }
                }
            } while (false)
            // Method.invoke wraps an exception thrown inside the helper in
            // InvocationTargetException, so the cause is rethrown when present, to surface the
            // helper's own exception.
            val err = e!!
            val cause = err.cause
            if (cause != null) {
                throw cause
            }
            throw err
        } catch (undeclared: Throwable) {
            throw undeclared
        }
    }

    /**
     * Both flags are true, so decodeString always takes the byte path.
     */
    private fun initFlags() {
        useCodes = true
        useBytes = true
        seedValue = 1517327304
        charTable = CharArray(0)
    }

    // Builds a reflective method name from encodedBytes into os[0], one byte per char.
    private fun buildKeyString(i: Int, i1: Int, b: Byte, os: Array<Any?>) {
        val i2 = 1 - i1 * 3
        var i3 = b * 2 + 4
        val i4 = i + 103
        val bs = encodedBytes
        val bs1 = ByteArray(i2)
        val i5 = i2 - 1
        var i6: Int
        var i7: Int
        if (bs == null) {
            i6 = 0
            i7 = i5 + i3++
        } else {
            i6 = 0
            i7 = i4
        }
        while (true) {
            bs1[i6] = i7.toByte()
            if (i6 == i5) {
                // ISO_8859_1 maps each byte to exactly one char, so a negative byte becomes a char
                // from 128 to 255.
                os[0] = String(bs1, Charsets.ISO_8859_1)
                return
            }
            i6++
            val b1 = bs!![i3]
            i3++
            i7 = b1 + i7
        }
    }

    private fun initKey() {
        encodedBytes = ByteArray(0)
        key = 153
    }

    /**
     * Both branches build the container the same way; only indexA and the branch parity differ
     * between calls.
     */
    override fun invoke(): ScrollContainer {
        val i = indexB + 59
        indexA = i % 128
        val container: ScrollContainer
        if (i % 2 == 0) {
            container = createContainer()
        } else {
            container = createContainer()
            try {
                val i1 = 72 / "".length
            } catch (e: Throwable) {
                throw e
            }
        }
        return container
    }

    /**
     * Each call decodes three strings and builds a new ScrollContainer, so no instance is shared
     * between invocations.
     */
    fun createContainer(): ScrollContainer {
        // argb(0, 0, 0, 0) is 0, so this shift is 127.
        val i = 127 - Color.argb(0, 0, 0, 0)
        val os: Array<Any?> = arrayOfNulls(1)
        decodeString(null, "", null, i, os)
        // intern makes equal decoded strings share one instance.
        val s = (os[0] as String).intern()
        val uptimeMillis = SystemClock.uptimeMillis()
        // compareTo returns 1 once uptime is above zero, which also gives a shift of 127.
        val i1 = 128 - uptimeMillis.compareTo(0L)
        val os1: Array<Any?> = arrayOfNulls(1)
        decodeString(null, "", null, i1, os1)
        val s1 = (os1[0] as String).intern()
        // The result is cast to Set<Any?>, so a non-Set return from SetFactory fails here with
        // ClassCastException.
        val set = SetFactory.build(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Any?>
        val dependencies1 = Dependencies(Defaults.sizeLimit, 8)
        val dir = ScrollDirection.DEFAULT
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // A positive timeout likewise yields 127, so all three decodes use the same shift.
        val i2 = 128 - globalActionKeyTimeout.compareTo(0L)
        val os2: Array<Any?> = arrayOfNulls(1)
        decodeString(null, "", null, i2, os2)
        val s2 = (os2[0] as String).intern()
        // Constructor order is first string, second string, set, dependencies, direction, third
        // string.
        val container = ScrollContainer(s, s1, set, dependencies1, dir, s2)
        val i3 = indexB + 107
        indexA = i3 % 128
        val i4 = i3 % 2
        return container
    }
}
