/*
 * Builds a ContainerConfig on demand: invoke delegates to buildContainer, which decodes three
 * strings through decodeString, fetches a set from ValueRegistry.dispatch, and joins them with
 * fixed options and the STANDARD mode. decodeString walks the data characters with a shared
 * CipherState, resolving four helper methods by reflection and caching them in
 * ReflectionCache.methods under fixed ids, while decodeChars rebuilds each helper's method name
 * from keyBytes. The init block fills keyBytes and the three xor keys before any decode reads
 * them, and four counters, stateA to stateD, are stepped modulo 128 across calls.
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
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing a function type lets this object be passed wherever a supplier of ContainerConfig
 * is expected.
 */
internal object ContainerFactory16 : () -> ContainerConfig {
    /**
     * Set only by initKeys; each is xored with the same 64-bit constant where decodeString uses
     * it.
     */
    private var longKey: Long = 0
    private var intKey: Int = 0
    private var charKey: Char = 0.toChar()
    override fun invoke(): ContainerConfig {
        // Counters stay in 0..127; for example stateC 0 gives stateD (0 + 89) % 128 = 89.
        stateD = (stateC + 89) % 128
        val container = buildContainer()
        stateC = (stateD + 63) % 128
        return container
    }

    // Rebuilds a name from the byte table as a running difference sum.
    private fun decodeChars(count: Byte, seed: Int, offset: Int, out: Array<Any?>) {
        val keys = keyBytes
        // The output length is 1 - 2 * count, so count must be zero or negative for a valid size;
        // count -3 gives 7 bytes.
        val len = 1 - count * 2
        var k = seed + 66
        // The table position starts four past offset and is advanced before each read, so the
        // first byte read sits at offset + 5.
        var pos = offset + 4
        val dst = ByteArray(len)
        val last = len - 1
        var i = 0
        if (keys == null) {
            k += -pos
        }
        while (true) {
            // Only the low 8 bits of the running value are stored; the value is then reduced by
            // the next table byte.
            dst[i] = k.toByte()
            pos++
            val next = i + 1
            if (i == last) {
                out[0] = java.lang.String(dst, 0).toString()
                return
            }
            k += -keys!![pos]
            i = next
        }
    }

    // Decodes a string; each step calls helper methods resolved by reflection and cached by id.
    private fun decodeString(salt: Int, keyText: String?, tableText: String?, dataText: String?, key: Char, out: Array<Any?>) {
        var counter = stateA
        stateB = (counter + 17) % 128
        val dataChars: CharArray?
        if (dataText != null) {
            counter += 55
            stateB = counter % 128
            if (counter % 2 == 0) {
                dataText.toCharArray()
                throw NullPointerException()
            }
            dataChars = dataText.toCharArray()
        } else {
            dataChars = null
        }
        val tableChars: CharArray?
        if (tableText != null) {
            val step = stateA + 31
            stateB = step % 128
            if (step % 2 == 0) {
                tableText.toCharArray()
                throw NullPointerException()
            }
            tableChars = tableText.toCharArray()
        } else {
            tableChars = null
        }
        val keyChars: CharArray?
        if (keyText == null) {
            keyChars = null
        } else {
            val step = stateB + 17
            stateA = step % 128
            if (step % 2 != 0) {
                keyText.toCharArray()
                throw NullPointerException()
            }
            keyChars = keyText.toCharArray()
        }
        // CipherState carries the loop index and currentChar; the reflected helpers receive it and
        // read or change it.
        val state = CipherState()
        val keyClone = keyChars!!.clone()
        val tableClone = tableChars!!.clone()
        // Before the loop only two cells change: the first key char is xored with key, and the
        // third table char is raised by salt.
        keyClone[0] = (keyClone[0].code xor key.code).toChar()
        tableClone[2] = (tableClone[2].code + salt.toChar().code).toChar()
        val res = CharArray(dataChars!!.size)
        state.index = 0
        while (state.index < dataChars.size) {
            val step = stateB + 57
            stateA = step % 128
            // Each helper is looked up once: the class comes from ReflectionCache.loadClass, the
            // name from decodeChars, and the Method is stored under a fixed id so later iterations
            // and calls skip the lookup.
            val cache = ReflectionCache.methods
            // The first helper returns the index into tableClone used twice below; the second
            // returns the index into keyClone.
            val tableIndex = try {
                var method = cache.get(353130590)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 53,
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 1053
                    ) as Class<*>
                    val base = keyBytes!![2]
                    val next = (base + 1).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeChars(next, (next.toInt() or 0x35).toByte().toInt(), base.toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java)
                    cache.put(353130590, method)
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps the helper's exception, so the cause is rethrown to surface
                // the helper's own error.
                throw e.cause ?: e
            }
            val keyIndex = try {
                var method = cache.get(-691465544)
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val cls = ReflectionCache.loadClass(
                        51 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                        (31654 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                        KeyEvent.keyCodeFromString("") + 2113
                    ) as Class<*>
                    val base = keyBytes!![2]
                    val next = (base + 1).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeChars(next, (next.toInt() or 0x34).toByte().toInt(), base.toInt(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java)
                    cache.put(-691465544, method)
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The key char is chosen by index modulo 4, so index 5 uses keyClone[1]; it is
            // multiplied by 32718 before being passed on.
            val scaled = keyClone[state.index % 4].code * 32718
            val tableChar = tableClone[tableIndex]
            try {
                var method = cache.get(-661413683)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        View.combineMeasuredStates(0, 0) + 40,
                        ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 46272).toChar(),
                        Drawable.resolveOpacity(0, 0) + 1700
                    ) as Class<*>
                    val base = keyBytes!![2]
                    val next = (base + 1).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeChars(next, next.toInt(), base.toInt(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache.put(-661413683, method)
                }
                (method as Method).invoke(null, state, scaled, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val scaledKey = keyClone[keyIndex].code * 32718
            val tableChar2 = tableClone[tableIndex]
            // The fourth helper returns the char stored back into the table at keyIndex.
            val cu = try {
                var method = cache.get(902311227)
                if (method == null) {
                    val first = 49 - ((Process.getThreadPriority(0) + 20) shr 6)
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val cls = ReflectionCache.loadClass(
                        first,
                        (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 2982
                    ) as Class<*>
                    val base = keyBytes!![2]
                    val name = arrayOfNulls<Any?>(1)
                    decodeChars((base + 1).toByte(), (-base).toByte().toInt(), base.toInt(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache.put(902311227, method)
                }
                (method as Method).invoke(null, scaledKey, tableChar2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing back into both arrays makes each later output depend on all earlier steps,
            // so the loop must run strictly in index order.
            tableClone[keyIndex] = cu
            val current = state.currentChar
            keyClone[keyIndex] = current
            val pos = state.index
            // Xoring each stored key with the constant again recovers its value; the output char
            // is currentChar xor the data char xor all three keys, and only the low 16 bits
            // survive the final toChar.
            val l2 = current.code.toLong() xor dataChars[pos].code.toLong() xor (longKey xor 0x92f4e2a0773cbefeuL.toLong())
            res[pos] = ((intKey.toLong() xor 0x92f4e2a0773cbefeuL.toLong()).toInt().toLong() xor l2 xor
                    (charKey.code.toLong() xor 0x92f4e2a0773cbefeuL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = pos + 1
        }
        // res has one char per data char, so an empty data string yields an empty result.
        out[0] = String(res)
    }

    /**
     * Each salt and key comes from framework calls with fixed arguments rather than from caller
     * input.
     */
    fun buildContainer(): ContainerConfig {
        val salt1 = Color.rgb(0, 0, 0) + 16777216
        val key1 = (TextUtils.getTrimmedLength("") + 1280).toChar()
        val out1 = arrayOfNulls<Any?>(1)
        decodeString(salt1, "", "\u0000\u0000\u0000\u0000", "", key1, out1)
        // Interning makes equal decoded values share one String instance.
        val a1 = (out1[0] as String).intern()
        val salt2 = (Process.getThreadPriority(0) + 20) shr 6
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val key2 = ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 22563).toChar()
        val out2 = arrayOfNulls<Any?>(1)
        decodeString(salt2, "", "\u0000\u0000\u0000\u0000", "", key2, out2)
        val a2 = (out2[0] as String).intern()
        // Passes fixed ids plus the current time truncated to Int; the result is cast to Set
        // without a check, so a different type fails here with ClassCastException.
        val set = ValueRegistry.dispatch(arrayOf<Any?>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<Any?>
        val options = ContainerOptions(OptionGroup.PRIMARY, 0, 248)
        val mode = ContainerMode.STANDARD
        val salt3 = (Process.getThreadPriority(0) + 20) shr 6
        val key3 = TextUtils.indexOf("", "").toChar()
        val out3 = arrayOfNulls<Any?>(1)
        decodeString(salt3, "", "\u0000\u0000\u0000\u0000", "", key3, out3)
        val a3 = (out3[0] as String).intern()
        // Argument order matters: the three decoded strings fill the first, second and last slots.
        val container = ContainerConfig(a1, a2, set, options, mode, a3)
        // Steps stateC from stateD, as invoke does, so the counters stay in 0..127.
        val step = stateD + 113
        stateC = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Stores the three keys in masked form; decodeString removes the mask with the same 64-bit
     * constant.
     */
    private fun initKeys() {
        charKey = '\ubefe'
        longKey = -7857406271031558402L
        intKey = 2129760950
    }

    /**
     * keyBytes is the table that decodeChars and decodeString read.
     */
    private fun initTable() {
        keyBytes = byteArrayOf()
        tableSeed = 116
    }

    /**
     * Counters start at 0, 1, 0 and 1 and are only ever replaced by values modulo 128.
     */
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1


    private var keyBytes: ByteArray? = null
    private var tableSeed = 0

    /**
     * initTable and initKeys run before any decode so keyBytes and the keys are set; with stateC
     * 0, stateD becomes 45.
     */
    init {
        initTable()
        initKeys()
        stateD = (stateC + 45) % 128
    }

}
