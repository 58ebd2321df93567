/*
 * Produces a ServiceDefinition when run as a zero-argument function, from three strings decoded by
 * key plus a set from SetFactory, a default Dependency and InstanceScope.DEFAULT. key walks the
 * data one character at a time, using a CipherState cursor. It takes the table and state indices
 * for each step, and the state update, from reflective methods resolved through ClassResolver and
 * cached in ClassResolver.methodCache under fixed integer ids. methodName builds those method
 * names from keyBytes. init fills keyBytes and the key constants before any decoding, and the
 * counter pairs are shared mutable state that each call advances modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object StringDecryptorOne : Lambda<ServiceDefinition>(0), Function0<ServiceDefinition> {
    // Mask mixed into every key part; equals 0x92f4e2a0773cbefe.
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * Set once by initBytes. methodName subtracts successive entries from a running value to build
     * each byte of a name.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    /**
     * keyChar, keyLong and keyInt are fixed by initKeys, and key XORs each of them, masked with
     * KEY_MASK, into every output character.
     */
    private var keyChar: Char = '\u0000'
    private var keyLong: Long = 0
    private var keyInt: Int = 0
    /**
     * Each counter update adds a constant and reduces modulo 128, so the stored value stays in
     * 0..127. The parity of the unreduced sum selects a branch.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var stateA: Int = 0
    private var stateB: Int = 1
    
    /**
     * initBytes and initKeys both run here, before createInstance can call key or methodName,
     * because both of those read the fields these methods set.
     */
    init {
        initBytes()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initKeys()
        val next = stateB + 49
        stateA = next % 128
    }

    // Decodes the data string with the given seed and table; the result is written to out[0].
    private fun key(increment: Int, seed: String?, table: String?, data: String?, mask: Char, out: Array<Any?>) {
        // Chars are taken through toCharArray, so the mutations below act on new arrays and leave
        // the caller's strings unchanged.
        val dataChars: CharArray?
        if (data != null) {
            val next = counterB + 113
            counterA = next % 128
            if (next % 2 != 0) {
                data.toCharArray()
                throw NullPointerException()
            }
            dataChars = data.toCharArray()
        } else {
            dataChars = null
        }
        val tableChars: CharArray?
        if (table == null) {
            tableChars = null
        } else {
            val next = counterA + 79
            counterB = next % 128
            tableChars = table.toCharArray()
        }
        val seedChars: CharArray? = seed?.toCharArray()
        val state = CipherState()
        // seed, table and data must all be non-null, or the !! throws NullPointerException. The
        // seed also needs at least four chars for position % 4, and the table at least three for
        // index 2.
        val length = seedChars!!.size
        val stateCopy = CharArray(length)
        val tableLength = tableChars!!.size
        val tableCopy = CharArray(tableLength)
        System.arraycopy(seedChars, 0, stateCopy, 0, length)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
        // The seed's first char is XORed with mask and the table's third char is raised by
        // increment. Seed and table are the same here for every call, so each (increment, mask)
        // pair yields a distinct key schedule.
        stateCopy[0] = (stateCopy[0].code xor mask.code).toChar()
        tableCopy[2] = tableCopy[2] + increment.toChar().code
        val dataLength = dataChars!!.size
        val result = CharArray(dataLength)
        state.position = 0
        val next = counterB + 75
        counterA = next % 128
        // One output char is produced per data char, and state.position is the cursor, advanced
        // only at the end of each pass.
        while (state.position < dataLength) {
            val cache = ClassResolver.methodCache
            val tableIndex: Int
            val stateIndex: Int
            try {
                // On a cache miss, the method is resolved once and stored under this id, so later
                // characters and later calls reuse it. Its Int result indexes tableCopy.
                var first = cache[353130590]
                if (first == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val fraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    // Each fraction's sign is mapped to -1, 0 or 1 and combined with a constant to
                    // form ClassResolver.resolve's arguments.
                    val owner = ClassResolver.resolve(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 53,
                        (if (fraction1 > 0.0f) 1 else if (fraction1 == 0.0f) 0 else -1).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1053
                    ) as Class<*>
                    val b: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    methodName(b.toShort(), (b.toInt() or 0x35).toByte().toShort(), b.toShort(), name)
                    first = owner.getMethod(name[0] as String, Any::class.java)
                    cache[353130590] = first
                }
                tableIndex = (first as Method).invoke(null, state) as Int
                var second = cache[-691465544]
                if (second == null) {
                    val owner = ClassResolver.resolve(
                        51 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (31654 - TextUtils.getOffsetAfter("", 0)).toChar(),
                        2113 - ExpandableListView.getPackedPositionGroup(0L)
                    ) as Class<*>
                    val b: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    methodName(b.toShort(), (b.toInt() or 0x34).toByte().toShort(), b.toShort(), name)
                    second = owner.getMethod(name[0] as String, Any::class.java)
                    cache[-691465544] = second
                }
                // The second cached method gives the index that is read from and written to in
                // both stateCopy and tableCopy for this step.
                stateIndex = (second as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException, so rethrowing the
                // cause surfaces the callee's own exception.
                throw e.cause ?: e
            }
            // The seed char cycles every four positions: position 5 reads stateCopy[1], and
            // position 6 reads stateCopy[2].
            val mixed = stateCopy[state.position % 4].code * 32718
            val tableChar = tableCopy[tableIndex]
            try {
                var update = cache[-661413683]
                if (update == null) {
                    val owner = ClassResolver.resolve(
                        40 - Color.blue(0),
                        ((ViewConfiguration.getFadingEdgeLength() shr 16) + 46272).toChar(),
                        1700 - View.resolveSize(0, 0)
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val name = arrayOfNulls<Any>(1)
                    methodName(b.toShort(), b1.toShort(), b1.toShort(), name)
                    update = owner.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                    cache[-661413683] = update
                }
                (update as Method).invoke(null, state, mixed, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixed1 = stateCopy[stateIndex].code * 32718
            val tableChar1 = tableCopy[tableIndex]
            val replacement: Char
            try {
                var combine = cache[902311227]
                if (combine == null) {
                    val owner = ClassResolver.resolve(
                        (android.os.Process.myPid() shr 22) + 49,
                        (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                        2982 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    methodName(b.toShort(), b1.toShort(), (b1 - 1).toByte().toShort(), name)
                    combine = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    cache[902311227] = combine
                }
                replacement = (combine as Method).invoke(null, mixed1, tableChar1.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Both copies are overwritten at stateIndex each step, so every character depends on
            // all earlier steps, and characters must be decoded in order.
            tableCopy[stateIndex] = replacement
            val current = state.current
            stateCopy[stateIndex] = current
            val position = state.position
            // current is XORed with the data char and with all 64 bits of keyLong^KEY_MASK. It is
            // also XORed with the low 32 bits of keyInt^KEY_MASK, sign-extended, and the low 16
            // bits of keyChar^KEY_MASK. The final toInt().toChar() keeps only the low 16 bits.
            result[position] = ((current.code xor dataChars[position].code).toLong()
                    xor (keyLong xor KEY_MASK)
                    xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                    xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.position = position + 1
        }
        // The caller reads the decoded string back from out[0] and casts it.
        out[0] = String(result)
    }
    
    /**
     * This is the Function0 entry point: it advances stateA and stateB around a call to
     * createInstance.
     */
    override fun invoke(): ServiceDefinition {
        val next = stateA + 123
        stateB = next % 128
        if (next % 2 != 0) {
            val container = createInstance()
            val after = stateB + 101
            stateA = after % 128
            return container
        }
        createInstance()
        throw NullPointerException()
    }
    
    /**
     * Three key calls, each with its own increment and mask, give interned strings that fill the
     * first, second and last ServiceDefinition arguments.
     */
    fun createInstance(): ServiceDefinition {
        val increment = android.os.Process.myTid() shr 22
        val mask = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 57439).toChar()
        val out = arrayOfNulls<Any>(1)
        key(increment, "", "", "", mask, out)
        val first = (out[0] as String).intern()
        val increment1 = (ViewConfiguration.getEdgeSlop() shr 16) - 1903477288
        val mask1 = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
        val out1 = arrayOfNulls<Any>(1)
        key(increment1, "", "",
                "",
                mask1, out1)
        val second = (out1[0] as String).intern()
        // The set comes from SetFactory.dispatch with fixed ids and the current time truncated to
        // Int, and is cast to Set<*>.
        val set = SetFactory.dispatch(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependency = Dependency(DependencyKind.DEFAULT, 1)
        val scope = InstanceScope.DEFAULT
        val increment2 = KeyEvent.keyCodeFromString("") + 882762933
        val value = TypedValue.complexToFloat(0)
        val mask2 = (if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1).toChar()
        val out2 = arrayOfNulls<Any>(1)
        key(increment2, "", "",
                "",
                mask2, out2)
        val third = (out2[0] as String).intern()
        val container = ServiceDefinition(first, second, set, dependency, scope, third)
        val next = stateA + 95
        stateB = next % 128
        if (next % 2 == 0) {
            val trap = 61 / 0
            return container
        }
        return container
    }
    
    /**
     * These values stay fixed after init and are read on every character that key emits.
     */
    private fun initKeys() {
        keyChar = '\ubefe'
        keyLong = 2798114520575847315L
        keyInt = 2000469758
    }

    // Builds a reflective method name from the key bytes; the result is written to out[0].
    private fun methodName(indexSeed: Short, valueSeed: Short, lengthSeed: Short, out: Array<Any?>) {
        // The name has lengthSeed * 4 + 1 bytes. The first byte is valueSeed + 66, and each later
        // byte is the previous value minus keyBytes[index], with index starting at 4 - indexSeed *
        // 3. With lengthSeed 0, length is 1 and last is 0, so only the starting value is written
        // and keyBytes is never read.
        val length = lengthSeed * 4 + 1
        var index = 4 - indexSeed * 3
        val source = keyBytes
        var value = valueSeed + 66
        val bytes = ByteArray(length)
        val last = length - 1
        var i = 0
        // When keyBytes is null, the starting value and index are shifted first.
        if (source == null) {
            value = index + -last
            index++
        }
        while (true) {
            bytes[i] = value.toByte()
            if (i == last) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has as many chars as
                // bytes.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            i++
            value += -source!![index]
            index++
        }
    }
    
    /**
     * Runs first in init, before the counters are reset.
     */
    private fun initBytes() {
        keyBytes = byteArrayOf()
        keySeed = 137
    }
}
